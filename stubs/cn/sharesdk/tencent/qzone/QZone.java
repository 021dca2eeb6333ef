package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for ShareSDK's QZone platform: its share parameters (title, titleUrl, imageUrl,
 * comment, site, siteUrl).
 */
public class QZone {
	public static class ShareParams extends Platform.ShareParams {
	}
}
