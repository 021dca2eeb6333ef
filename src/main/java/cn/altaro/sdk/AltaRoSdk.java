/*
 * Wraps a game platform SDK for a Cocos2d-x activity. Construction starts SDK initialisation at
 * once, and the init and account-login results go back to the game engine through Cocos2dxHelper
 * callbacks. Each login shows a blocking progress dialog, which the login callback hides before it
 * shows a toast with the outcome. Session and user ids, pause, exit and coin purchases pass
 * straight through to the platform singleton. The held activity is the context for every dialog,
 * toast and SDK call.
 */
package cn.altaro.sdk;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdLoginStatus;

import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AltaRoSdk {
	
	/**
	 * Supplied once by the constructor and never reassigned, so it must stay alive for as long as
	 * this object is used.
	 */
	private Cocos2dxActivity activity;
	
	/**
	 * Holds the dialog shown by showLoading and is null when none is showing; hideLoading resets
	 * it to null.
	 */
	private ProgressDialog progressDialog;
	
	private final int appID_91Bean = 110033;
	private final String appKEY_91Bean = "";
	
	/**
	 * constructor
	 * 
	 * @param param_activity activity to render
	 */
	public AltaRoSdk(Cocos2dxActivity param_activity) {
		this.activity = param_activity;
		// Initialisation starts inside the constructor, so the engine's init callback can fire any
		// time after construction.
		this.initSDK();

	}
	
	/**
	 * init 91 sdk
	 */
	private void initSDK() {
		NdCommplatform.getInstance().ndSetScreenOrientation(4);
		OnInitCompleteListener mOnInitCompleteListener = new OnInitCompleteListener() {
			
			@Override
			protected void onComplete(int ndFlag) {
				// Only flag 0 counts as success; every other value reports a failed init to the
				// engine.
				switch (ndFlag) {
				case 0:
					Cocos2dxHelper.serviceInitCallback(true);
					break;
				default:
					Cocos2dxHelper.serviceInitCallback(false);
					break;
				}
			}
		};
		
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(activity);
		appInfo.setAppId(appID_91Bean);
		appInfo.setAppKey(appKEY_91Bean);
		appInfo.setNdVersionCheckStatus(0);
		NdCommplatform.getInstance().ndInit(activity, appInfo, mOnInitCompleteListener);
	}
	
	/**
	 * The progress dialog shown here stays up until the platform calls finishLoginProcess, and
	 * that callback hides it.
	 */
	public void accountLogin() {
		showLoading();
		NdCommplatform.getInstance().ndSetScreenOrientation(0);
		NdCommplatform.getInstance().ndLogin(activity, new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int code) {
				hideLoading();
				tipsLoginCode(code);
			}

		});
	}
	
	/**
	 * Turns a login result code into a toast, and on an account login also notifies the engine. A
	 * guest login shows only its tip and makes no engine callback, and no failure code ever
	 * reports false to the engine. Codes that match no branch are shown as their number, so -5
	 * shows "-5".
	 */
	private void tipsLoginCode(int code) {
		String tip = "";
		if (code == 0) {//登录成功
			// The login status is read again after the callback, so the branch depends on the
			// platform's state at that moment, not just on the code.
			if (NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.AccountLogin) {
				tip = "账号登录成功";
				activity.showNdToolBar();
				Cocos2dxHelper.serviceLoginCallback(true);
			}else if (NdCommplatform.getInstance().ndGetLoginStatus() == NdLoginStatus.GuestLogin) {//游客登录
				tip = "游客登录成功";
			}
		}else if (code == -12) {
			tip = "";
		}else if (code == -31) {//游客转正
			tip = "游客转正成功";
		}else {
			tip = "" + code;
		}
		Toast toast = Toast.makeText(activity, tip, Toast.LENGTH_SHORT); 
		toast.show(); 
	}
	
	/**
	 * Same flow as accountLogin, including the dialog and the result handling, but it goes through
	 * ndLoginEx and does not change the screen orientation first.
	 */
	private void guestLogin() {
		showLoading();
		NdCommplatform.getInstance().ndLoginEx(activity, new NdMiscCallbackListener.OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int code) {
				hideLoading();
				tipsLoginCode(code);
			}

			
		});
	}
	
	/**
	 * The dialog cannot be cancelled, so the user cannot dismiss it; only hideLoading removes it.
	 */
	protected void showLoading() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The null check makes extra calls harmless, for example if the login callback fires after the
	 * dialog is already gone.
	 */
	protected void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	/**
	 * Reads the session id from the platform singleton; its value depends on the platform's
	 * current login state.
	 */
	public String getSid() {
		return NdCommplatform.getInstance().getSessionId();
	}
	
	public String getUin() {
		return NdCommplatform.getInstance().getLoginUin();
	}
	
	public void pause() {
		NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(activity) {

			@Override
			public void onComplete() {
				Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Returns true only when some running process has this app's package name and foreground
	 * importance; a null process list from the system gives false.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		String packageName = activity.getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * general exit
	 */
	public void exit() {
		// The activity is finished only inside the completion callback, so it stays open until the
		// platform's exit flow completes.
		NdCommplatform.getInstance().ndExit(new NdPageCallbackListener.OnExitCompleteListener(activity) {

			@Override
			public void onComplete() {
				Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
				activity.finish();
			}
		});
	}
	
	/**
	 * recharge
	 * @param param_productInfo payment description
	 * @param param_price amount to pay, multiplied by ten for the order
	 */
	public void recharge(String param_productInfo, int param_price) {
		// A fresh random UUID gives each call its own order serial, so calling again starts a
		// separate order.
		String cooOrderSerial = UUID.randomUUID().toString();
		// The price is multiplied by ten in int arithmetic, so 6 becomes 60; a price above
		// Integer.MAX_VALUE / 10 overflows.
		NdCommplatform.getInstance().ndUniPayForCoin(cooOrderSerial, param_price * 10, param_productInfo, activity);
	}

}
