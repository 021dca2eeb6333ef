// Stand-in for the JPush push service's client side (cn.jpush.android.service.ServiceInterface),
// which sends message status reports to the JPush server. That server can't be had: each report is
// logged and kept in REPORTS, where a test can see it. getIdentifier gives this install's push id.
package cn.jpush.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class ServiceInterface {
   public static final class Report {
      public final String msgId;
      public final int code;
      public final String detail;

      Report(String msgId, int code, String detail) {
         this.msgId = msgId;
         this.code = code;
         this.detail = detail;
      }
   }

   public static final List<Report> REPORTS = Collections.synchronizedList(new ArrayList<Report>());

   public static void reportStatus(String msgId, int code, Context context) {
      reportStatusWithDetail(msgId, code, null, context);
   }

   public static void reportStatusWithDetail(String msgId, int code, String detail, Context context) {
      Log.i("JPush", "report " + msgId + " " + code + " " + detail);
      REPORTS.add(new Report(msgId, code, detail));
   }

   // The id the push server knows this install by: made once, then kept.
   public static synchronized String getIdentifier(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
      String id = prefs.getString("identifier", null);
      if (id == null) {
         id = UUID.randomUUID().toString().replace("-", "");
         prefs.edit().putString("identifier", id).commit();
      }
      return id;
   }
}
