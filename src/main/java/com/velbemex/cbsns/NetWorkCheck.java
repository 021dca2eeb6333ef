/*
 * Static checks on the ConnectivityManager's active network, each false when there is none. is3G
 * and isWifi test only the network type, not the connection, so isWifi can be true while
 * isNetworkAvailable is false.
 */
package com.velbemex.cbsns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkCheck {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	// 移动数据网络
	public static boolean is3G(Context context) {
		NetworkInfo info = activeNetwork(context);
		// TYPE_MOBILE covers any mobile data network, not only 3G.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
