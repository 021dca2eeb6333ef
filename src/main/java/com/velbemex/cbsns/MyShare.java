/*
 * Wraps the ShareSDK calls the game uses. onShare posts fixed sample content straight to two
 * platforms. showShare builds a OnekeyShare with the given text and the app's share title, in
 * silent mode, pinned to a platform picked by a numeric code. authorize looks up a platform by the
 * same code and calls showUser with a new callback. Codes map 1 to SinaWeibo, 2 to TencentWeibo, 3
 * to QZone and 4 to Wechat.
 */
package com.velbemex.cbsns;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.OneKeyShareCallback;
import cn.sharesdk.ShareContentCustomizeDemo;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.velbemex.cbsns91.R;

public class MyShare {

	private Context context;

	public MyShare(Context con){
		context = con;
	}
	
	/**
	 * Calls share directly on each platform object, without showing any share screen.
	 */
	public void onShare() {
		// 调用新浪微博接口分享
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = "测试分享的文本";
		sp.imagePath = "/mnt/sdcard/测试分享的图片.jpg";

		Platform weibo = ShareSDK.getPlatform(context, "SinaWeibo");
		weibo.share(sp);

		// qq空间
				// 展示统一接口分享网页消息
				QZone.ShareParams sp1 = new QZone.ShareParams();
				sp1.title = "测试分享的标题";
				sp1.titleUrl = "http://sharesdk.cn";
				sp1.imageUrl = "http://www.someserver.com/测试图片网络地址.jpg";
				sp1.comment = "我对此分享内容的评论";
				sp1.site = "发布分享的网站名称";
				sp1.siteUrl = "发布分享网站的地址";
				Platform qzone = ShareSDK.getPlatform(context, "QZone");
				qzone.share(sp1);
	}
	
	private static final String TEST_IMAGE = "";
	
	/**
	 * Logs the platform name strings that showShare and authorize pass to ShareSDK.
	 */
	public void showName(){
		Log.i("sina weibo", "name ==== SinaWeibo");
		Log.i("qzone weibo", "name ==== QZone");
		Log.i("Tencent weibo", "name ==== TencentWeibo");
		Log.i("wechat", "name ==== Wechat");
	}
	
	public void showShare(String platType, String content) {
		// Stays null for any code outside 1 to 4; a null platType throws NullPointerException at
		// the first equals.
		String platform = null;
		if(platType .equals("1")){
			 platform = "SinaWeibo";
		}
		else if(platType .equals("2")){
			platform = "TencentWeibo";
		}
		else if(platType.equals("3")){
			platform = "QZone";
		}
		else if(platType.equals("4")){
			platform = "Wechat";
		}
		OnekeyShare oks = new OnekeyShare();
		
		// Icon and name come from app resources, so the stored context must be non-null here.
		oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
		
		oks.setAddress("12345678901");
		oks.setTitle(context.getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("很好玩哦");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("www.site.example");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://sharesdk.cn");

		oks.setSilent(true);
		
		// With no matched code, setPlatform is skipped and OnekeyShare is left without a fixed
		// platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 快捷分享的操作结果将通过OneKeyShareCallback回调
		oks.setCallback(new OneKeyShareCallback());

		// 自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		// Called last, after every field and callback is set, using the context given to the
		// constructor.
		oks.show(context);
	}

	/**
	 * Uses the same code mapping as showShare; any other code does nothing, and a null code throws
	 * at the first equals.
	 */
	public void authorize(String platform) {
		if(platform .equals("1")){
			 Platform weibo = ShareSDK.getPlatform(context, "SinaWeibo");
			 weibo.setPlatformActionListener(new OneKeyShareCallback());
			 weibo.showUser(null);
		}
		else if(platform .equals("2")){
			 Platform weibo = ShareSDK.getPlatform(context, "TencentWeibo");
			weibo.setPlatformActionListener(new OneKeyShareCallback());
			 weibo.showUser(null);
		}
		else if(platform.equals("3")){
			 Platform weibo = ShareSDK.getPlatform(context, "QZone");
			weibo.setPlatformActionListener(new OneKeyShareCallback());
			 weibo.showUser(null);
		}
		else if(platform.equals("4")){
			 Platform weibo = ShareSDK.getPlatform(context, "Wechat");
			weibo.setPlatformActionListener(new OneKeyShareCallback());
			 weibo.showUser(null);
		}
	}
}
