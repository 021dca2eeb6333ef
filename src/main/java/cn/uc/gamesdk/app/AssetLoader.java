/*
 * Static helpers built on the shared GameConfig.context and GameConfig.handler. They load assets,
 * drawables and activity metadata, measure free internal storage, and check whether this app's
 * package owns a running or the top task. Every helper needs GameConfig.context to be set before
 * it is called. showToast also needs GameConfig.handler, because the toast is posted there.
 */
package cn.uc.gamesdk.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.widget.Toast;

import cn.uc.gamesdk.info.SdkInfo;
import cn.uc.gamesdk.log.LogHelper;
import cn.uc.gamesdk.util.IoUtil;
import cn.uc.gamesdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AssetLoader {
	private static final String TAG = "UCApplication";

	public static void showToast(final String msg) {
		// Posting lets showToast be called from any thread. The toast is created and shown on the
		// handler's thread.
		GameConfig.handler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(GameConfig.context,msg,Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	public static Drawable getAssetDrawable(String path) {
		InputStream is = null;
		BitmapDrawable bd = null;
		// On an IOException the error is logged and null is returned. The stream is closed in
		// finally whichever way the method exits.
		try {
			is = GameConfig.context.getAssets().open(path);
			bd = new BitmapDrawable(is);
			is.close();
		} catch (IOException e) {
			LogHelper.error(TAG, "getAssetDrawable", "", e);
		} finally {
			IoUtil.closeQuietly(is);
		}
		return bd;
	}

	// 打开asset文件输入流
	public static InputStream openAsset(String path) throws IOException {
		return GameConfig.context.getAssets().open(path);
	}

	// 读取字符串的asset文件
	public static String readAssetString(String path) {
		InputStream is = null;
		try {
			is = openAsset(path);
			// The buffer is sized by available() and filled with a single read. The bytes are
			// decoded with the platform default charset, and any IOException yields an empty
			// string.
			byte[] buf = new byte[is.available()];
			is.read(buf);
			return new String(buf);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly(is);
		}
		return "";
	}

	public static AssetManager getAssetManager() {
		return GameConfig.context.getAssets();
	}

	public static Context getContext() {
		return GameConfig.context;
	}

	public static boolean isEmpty() {
		// The result is true only when the session id equals the empty string. A null session id
		// gives false, because equals on a string literal with null is false.
		return "".equals(SdkInfo.getSessionId());
	}

	public static ActivityInfo findActivityInfo(String name) {
		// A null or empty name returns null before the package manager is queried.
		if (StringUtil.isEmpty(name)) {
			return null;
		}

		PackageManager pm = GameConfig.context.getPackageManager();
		ApplicationInfo applicationInfo = GameConfig.context.getApplicationInfo();
		String packName = applicationInfo.packageName;
		try {
			// GET_ACTIVITIES is needed so that the activities array is filled. Matching uses the
			// exact declared class name, and a NameNotFoundException ends in null.
			PackageInfo packageInfo = pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activityInfos = packageInfo.activities;
			for(ActivityInfo info : activityInfos) {
				System.out.println("Activity name = " + info.name + ", screenOrientation = " + info.screenOrientation);
				if(name.equals(info.name)) {
					return info;
				} 
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Drawable getDrawableByName(String name) {
		Context cxt = GameConfig.context;
		Drawable drawable = null;
		
		ApplicationInfo info = cxt.getApplicationInfo();
		Resources res = cxt.getResources();
		// getIdentifier returns 0 when no drawable of that name exists in this package, and in
		// that case the method returns null.
		int resID = res.getIdentifier(name, "drawable", info.packageName);
		if(resID == 0) {
			System.out.println("resId ----------------- 00000");
		} else {
			drawable = cxt.getResources().getDrawable(resID);
		}
		
		return drawable;
	}
	
	public static boolean hasSpace(int mb) {
		boolean ishasSpace = false;
		// The comparison is strict. With exactly 50.0 MB free, hasSpace(50) is false.
		if (availableSpaceMb() > mb) {
			ishasSpace = true;
		}
		return ishasSpace;
	}
	
	public static double availableSpaceMb() {
		String path = getContext().getFilesDir().getPath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Available bytes are divided by 1048576 and measured on the partition that holds the
		// files directory. For example, 4096-byte blocks times 25600 free blocks gives 104857600
		// bytes, which is 100.0 MB.
		double availableSpace = ((double)(blockSize*availableBlocks))/(1024L*1024L);
		return availableSpace;
	}
	
	public static boolean isAppRunning() {
        String currentPackageName = getContext().getPackageName();
        ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE) ;
        // Up to 100 tasks are checked. The app counts as running when any task's base activity
        // belongs to this package.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);

        boolean isRunning = false;
        for (ActivityManager.RunningTaskInfo task : taskList) {
            ComponentName cn = task.baseActivity ;

            if(cn.getPackageName().equals(currentPackageName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
	
	public static boolean isAppForeground() {
		ActivityManager activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
		
		// Only the top task is examined. An empty list gives false, and otherwise the result is
		// whether the top task's base activity belongs to this package.
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		boolean isRunning = false;
		if(taskInfo.size() > 0) {
			String currentPackageName = getContext().getPackageName();
			ComponentName cn 	= taskInfo.get(0).baseActivity;
			if(cn.getPackageName().equals(currentPackageName)) {
                isRunning = true;
            }
		}
		return isRunning;
	}
}
