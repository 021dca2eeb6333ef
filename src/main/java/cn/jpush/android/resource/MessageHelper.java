package cn.jpush.android.resource;

import android.content.Context;
import android.webkit.URLUtil;

import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageHelper {
   // An http or https URL.
   public static boolean isValidUrl(String url) {
      // Null and empty are refused before URLUtil is asked, so either gives false.
      return !StringUtils.isEmpty(url) && URLUtil.isNetworkUrl(url);
   }

   /**
    * The message's content body: the object (or JSON text) under key. Null when there is none;
    * a body that can't be read is reported as an unreadable message (996).
    */
   public static JSONObject extractContentJson(Context context, String msgId, JSONObject json, String key) {
      // optString gives an empty string for a missing key, so a message without a body returns
      // null and no status is reported.
      String text = json.optString(key);
      if (StringUtils.isEmpty(text)) {
         return null;
      }
      try {
         return new JSONObject(text);
      } catch (JSONException e) {
         Logger.logException();
         ServiceInterface.reportStatus(msgId, 996, context);
         return null;
      }
   }
}
