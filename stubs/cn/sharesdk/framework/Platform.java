package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for a ShareSDK platform (SinaWeibo, TencentWeibo, QZone, Wechat). Sharing and sign-in
 * succeed at once; the platform keeps what it shared and reports to its listener.
 */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	public final List<ShareParams> shared = new ArrayList<ShareParams>();
	public boolean authorized;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		shared.add(params);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("text", params.text);
			listener.onComplete(this, ACTION_SHARE, res);
		}
	}

	/** Signs in and reads the user; null means the signed-in user. */
	public void showUser(String account) {
		authorized = true;
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("name", account == null ? name + " user" : account);
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	public static class ShareParams {
		public String text;
		public String title;
		public String titleUrl;
		public String url;
		public String imagePath;
		public String imageUrl;
		public String comment;
		public String site;
		public String siteUrl;
		public String address;
	}
}
