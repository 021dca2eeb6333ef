/*
 * Unlike ShareSDK, whose silent mode skips the edit page, this stub never shows an edit page;
 * silent and the notification icon are kept but never read.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Stand-in for ShareSDK's one-key share: shares to the platform set, else lets the player pick
 * one from a list.
 */
public class OnekeyShare {
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo", "QZone", "Wechat" };

	private final Platform.ShareParams params = new Platform.ShareParams();
	private String platform;
	private boolean silent;
	private int notificationIcon;
	private String notificationTitle;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setAddress(String address) {
		params.address = address;
	}

	public void setTitle(String title) {
		params.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		params.titleUrl = titleUrl;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	public void setComment(String comment) {
		params.comment = comment;
	}

	public void setSite(String site) {
		params.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		params.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(final Context context) {
		if (platform != null) {
			share(ShareSDK.getPlatform(context, platform));
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(notificationTitle)
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share(ShareSDK.getPlatform(context, PLATFORMS[which]));
					}
				})
				.create().show();
	}

	private void share(Platform target) {
		if (customizeCallback != null) {
			customizeCallback.onShare(target, params);
		}
		target.setPlatformActionListener(callback);
		target.share(params);
	}
}
