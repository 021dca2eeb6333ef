/*
 * Implements ShareContentCustomizeCallback with an empty onShare, so each platform's share
 * parameters go out exactly as built.
 */
package cn.sharesdk;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

//分享内容自定义回调，不修改分享参数
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
	}
}
