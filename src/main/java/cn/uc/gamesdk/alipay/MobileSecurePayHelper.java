/*
 * Checks whether the com.alipay.android.app package is installed and, if it is not, leads the user
 * through download and install. ensureInstalled stores a target path in apkPath, builds the URL
 * and shows a prompt. Confirming the prompt opens a progress dialog and starts a worker thread in
 * which HttpDownloader posts start, progress, failure and finish messages to handler. The handler
 * updates or dismisses progressDialog and, on finish, shows the install dialog for the apkPath
 * field. The handler reads that field rather than the path given to the download, so the two match
 * only when the download began through ensureInstalled.
 */
package cn.uc.gamesdk.alipay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.http.HttpUrls;
import cn.uc.gamesdk.log.LogHelper;
import cn.uc.gamesdk.util.FileUtil;
import cn.uc.gamesdk.util.NetworkState;
import cn.uc.gamesdk.util.net.HttpDownloader;

import java.io.File;
import java.util.List;

/**
 * 阿里安全支付插件下载和安装帮助类
 */
public class MobileSecurePayHelper {

	static final String TAG = "MobileSecurePayHelper";

	public static final String ALIPAY_PATH = "misc/alipay";

	private ProgressDialog progressDialog = null;

	private String apkPath = "";

	Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            上下文
	 */
	public MobileSecurePayHelper(Context ctx) {

		context = ctx;
	}

	/**
	 * 检测系统是否安装阿里安全支付插件,如果未安装则提示下载
	 * 
	 * @return 是否已安装
	 */
	public boolean ensureInstalled() {
		boolean isMobile_spExist = isAlipayInstalled();
		if (!isMobile_spExist) {
			// Stored in the field and not only passed along, because the handler later reads
			// apkPath to find the finished file.
			apkPath = getApkCachePath();
			String apkUrl = getApkUrl();
			LogHelper.debug(TAG, "detectMobile_sp", "apk url: " + apkUrl);
			showDownloadPrompt(context, apkUrl, apkPath);

		}
		return isMobile_spExist;
	}

	/**
	 * 获取缓存文件路径
	 * 
	 * @return String
	 */
	private String getApkCachePath() {
		String apkPath = "";
		String sdPath = NetworkState.getSdCardRootPath();
		// When a non-empty SD card root is reported, its directory is created if missing and used
		// as the target. Otherwise the file goes to aliuc.apk under the app's private cache
		// directory.
		if (sdPath != null && sdPath.length() > 0) {
			if (!FileUtil.exists(sdPath + "")) {
				FileUtil.createDir(sdPath + "");
			}
			apkPath = sdPath + "";
		} else {
			File cacheDir = context.getCacheDir();
			apkPath = cacheDir.getAbsolutePath() + "/aliuc.apk";
		}
		return apkPath;
	}

	/**
	 * 获取安全插件下载地址
	 * 
	 * @return String
	 */
	private String getApkUrl() {
		String url = "";
		String host = HttpUrls.getHostOrigin();
		// A non-empty host from HttpUrls takes priority, and the fixed host is only the fallback.
		// Either way the result is the host, a slash and misc/alipay.
		if (host != null && host.length() > 0) {
			url = host + "/" + ALIPAY_PATH;
		} else {
			url = "http://sdk.g.uc.cn/" + ALIPAY_PATH;
		}

		return url;
	}

	/**
	 * 弹出框，提示立即安装
	 * 
	 * @param context
	 *            上下文
	 * @param cachePath
	 *            缓存路径
	 */
	public void showInstallDialog(final Context context, final String cachePath) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(android.R.drawable.ic_dialog_alert);
		tDialog.setTitle("");
		tDialog.setMessage("");
		tDialog.setPositiveButton("",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// install only an archive that holds the plug-in's own package
						PackageInfo apkInfo = getArchivePackageInfo(context, cachePath);
						// getPackageArchiveInfo returns null when the file cannot be parsed as a
						// package, for example after an incomplete download, so that case shows
						// the error dialog and the installer is not started.
						if (apkInfo == null || !"com.alipay.android.app".equalsIgnoreCase(apkInfo.packageName)) {
							showDownloadError(context);
							return;
						}
						// Without an SD card the file sits in the app-private cache directory, so
						// its permissions are widened before the system installer is asked to read
						// it.
						if (!NetworkState.hasSdCard()) {
							FilePermission.chmod("777",cachePath);
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK lets the installer start even when the given context is not an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.parse("file://" + cachePath),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				});
		// The negative button only closes the dialog. Nothing is deleted or retried.
		tDialog.setNegativeButton("",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		tDialog.show();

	}

	/**
	 * 弹出框，提醒下载
	 * 
	 * @param ctx
	 *            上下文
	 * @param url
	 *            下载地址
	 * @param path
	 *            缓存路径
	 */
	public void showDownloadPrompt(final Context ctx, final String url,
			final String path) {
		AlertDialog.Builder dDialog = new AlertDialog.Builder(ctx);
		dDialog.setTitle("");
		dDialog.setMessage("\u4f60\u5c1a\u672a\u5b89\u88c5\u652f\u4ed8\u5b9d\u5b89\u5168\u63d2\u4ef6,\u662f\u5426\u4e0b\u8f7d\u652f\u4ed8\u5b9d\u5b89\u5168\u63d2\u4ef6?");
		dDialog.setPositiveButton("",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload(ctx, url, path);
					}
				});
		dDialog.setNegativeButton("",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// The prompt event is logged each time the prompt is shown, whether or not the user then
		// downloads.
		LogHelper.logEvent("aliPluginPromptDown", "", "");
		dDialog.show();
	}

	/**
	 * 弹出框，显示下载失败
	 * 
	 * @param ctx
	 *            上下文
	 */
	private void showDownloadError(Context ctx) {
		AlertDialog.Builder dDialog = new AlertDialog.Builder(ctx);
		dDialog.setTitle("");
		dDialog.setIcon(android.R.drawable.ic_delete);
		dDialog.setMessage("");
		dDialog.setPositiveButton("",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dDialog.show();
	}

	/**
	 * 显示下载进度框并在新线程中开始下载
	 * 
	 * @param ctx
	 *            上下文
	 * @param url
	 *            下载地址
	 * @param path
	 *            缓存路径
	 */
	private void startDownload(final Context ctx, final String url,
			final String path) {
		// A new dialog replaces the field on every start. Because it is not cancelable, it stays
		// up until the handler dismisses it on failure, on a size of zero or less, or on finish.
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setTitle("");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		LogHelper.logEvent("aliPluginDownStart", "", "");

		// The download runs off the calling thread. retrieveApk's boolean result is discarded, so
		// the outcome reaches the UI only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				retrieveApk(url, path);
			}
		}).start();
		progressDialog.show();

	}

	/**
	 * 安全插件下载消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HttpDownloader.MSG_START: // 开始下载，arg1 为总大小
					int totalSize = msg.arg1;
					// A total size of zero or less is treated as a failure. For example, if arg1
					// is 0 the progress dialog closes and the error dialog appears, even though
					// the download thread may keep sending messages.
					if (totalSize > 0) {
						if (progressDialog != null)
							progressDialog.setMax(totalSize);
					} else {
						dismissProgress();
						showDownloadError(context);
					}
					break;
				case HttpDownloader.MSG_FAILED: // 下载失败
					dismissProgress();
					showDownloadError(context);
					break;
				case HttpDownloader.MSG_PROGRESS: // 下载进度，arg1 为已下载大小
					int finishedSize = msg.arg1;
					// The null check matters after dismissProgress has cleared the field, because
					// late progress messages are then ignored.
					if (progressDialog != null)
						progressDialog.setProgress(finishedSize);
					break;
				case HttpDownloader.MSG_FINISHED: // 下载完成
					dismissProgress();
					LogHelper.logEvent("aliPluginDownFinish", "", "");
					showInstallDialog(context, apkPath);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 检测是否安装阿里安全支付插件
	 * 
	 * @return boolean
	 */
	public boolean isAlipayInstalled() {
		boolean installed = false;

		PackageManager pm = context.getPackageManager();

		// Flag 0 requests basic package info only. The scan stops at the first case-insensitive
		// match and returns false when the package is not in the list.
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	/**
	 * 获取安装包信息
	 * 
	 * @param context
	 *            上下文
	 * @param archiveFilePath
	 *            安装包路径
	 * @return 安装包信息
	 */
	public static PackageInfo getArchivePackageInfo(Context context,
			String archiveFilePath) {
		// GET_META_DATA asks for the archive's meta-data as well. The result is null when the file
		// is not a parsable package.
		return context.getPackageManager()
				.getPackageArchiveInfo(archiveFilePath,
						PackageManager.GET_META_DATA);
	}

	/**
	 * Runs on the download thread and passes handler so that HttpDownloader can report progress.
	 * Any exception is printed and the method returns false.
	 */
	public boolean retrieveApk(String strurl, String filename) {
		boolean bRet = false;
		try {
			HttpDownloader downloader = new HttpDownloader();

			LogHelper.debug(TAG, "retrieveApkFromNet", "apk Url addr:" + strurl);

			bRet = downloader.download(strurl, filename, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	void dismissProgress() {
		try {
			// Clearing the field after dismissing makes repeated calls harmless and lets the
			// handler's null checks skip later progress messages.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
