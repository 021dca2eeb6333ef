/*
 * Receives ShareSDK results for share, authorize and user-info actions and logs each one. For
 * authorize and user-info actions it maps the platform name to a numeric code and reports success
 * or failure to the Cocos2d-x side through Cocos2dxHelper.authorizeCallback. Share results are
 * only logged, and cancellations are only logged, so the native side never hears about them.
 */
package cn.sharesdk;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;

//需要授权平台的回调（sina，tencentweibo，qzone，wechat）
public class OneKeyShareCallback implements PlatformActionListener {

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.i("share Complete", plat.getName() + ", action : " + action);
		if (action == Platform.ACTION_SHARE) {
			Log.i("share ok", res.toString() + ", action : " + action);
		}else if (action == Platform.ACTION_USER_INFOR || action == Platform.ACTION_AUTHORIZING){
			Log.i("authorize ok", res.toString() + ", action : " + action);
			// The name comparison is case-sensitive and falls through to 0 for any other platform:
			// SinaWeibo gives 1, TencentWeibo 2, QZone 3 and Wechat 4.
			int type = 0;
			if ("SinaWeibo".equals(plat.getName())) {
				type = 1;
			}else if ("TencentWeibo".equals(plat.getName())) {
				type = 2;
			}else if ("QZone".equals(plat.getName())) {
				type = 3;
			}else if ("Wechat".equals(plat.getName())) {
				type = 4;
			}
			Cocos2dxHelper.authorizeCallback(true, type);//授权成功回调
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// The stack trace is printed before any branching, so every failed action is traced,
		// including shares.
		t.printStackTrace();
		Log.i("share error", plat.getName() + ", action : " + action);
		if (action == Platform.ACTION_SHARE) {
			Log.i("share failed", plat.getName() + ", action : " + action);
		}else if (action == Platform.ACTION_USER_INFOR || action == Platform.ACTION_AUTHORIZING){
			Log.i("authorize failed", plat.getName() + ", action : " + action);
			// Uses the same name-to-code mapping as onComplete, but reports false so the native
			// side can tell a failed authorization for the same platform code.
			int type = 0;
			if ("SinaWeibo".equals(plat.getName())) {
				type = 1;
			}else if ("TencentWeibo".equals(plat.getName())) {
				type = 2;
			}else if ("QZone".equals(plat.getName())) {
				type = 3;
			}else if ("Wechat".equals(plat.getName())) {
				type = 4;
			}
			Cocos2dxHelper.authorizeCallback(false, type);//授权失败回调
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// No authorizeCallback is made here, so a cancelled authorization leaves the native side
		// without a result.
		Log.i("share cancel", plat.getName());
	}

}
