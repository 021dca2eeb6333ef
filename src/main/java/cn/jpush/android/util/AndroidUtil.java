package cn.jpush.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AndroidUtil {
   // What the push server is told with a failed download: the URL and the network the device was on.
   public static String getFailureDetail(Context context, String url) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      String network = info != null && info.isConnected() ? info.getTypeName() : "none";
      return "url=" + url + " network=" + network;
   }
}
