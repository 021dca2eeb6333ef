/*
 * Reads the notice's title, text and subtitle from its JSON, each defaulting to an empty string.
 * dispatch then builds a status-bar notification from the message's icon name, its vibrate and
 * silent flags and its display text.
 */
package cn.jpush.android.resource;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

// A message shown as a notification.
public class NotificationMessage extends PushMessage {
   public String noticeTitle;
   public String noticeText;
   public String noticeSubtitle;

   @Override
   protected boolean parseExtras(Context context, JSONObject json) {
      this.noticeTitle = json.optString("title", "");
      this.noticeText = json.optString("text", "");
      this.noticeSubtitle = json.optString("subtitle", "");
      return true;
   }

   // Posts the notification, under the message's id; tapping it opens the app.
   @Override
   public void dispatch(Context context) {
      // getIdentifier gives 0 when no drawable has iconName, and the next line then falls back to
      // the application's icon.
      int icon = context.getResources().getIdentifier(this.iconName, "drawable", context.getPackageName());
      Notification notification = new Notification();
      notification.icon = icon != 0 ? icon : context.getApplicationInfo().icon;
      notification.tickerText = this.getDisplayTitle();
      notification.when = System.currentTimeMillis();
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      // Vibration is asked for only when vibrate is set and silent is not; otherwise defaults
      // stays 0, with no default sound, light or vibration.
      if (this.vibrate && !this.silent) {
         notification.defaults = Notification.DEFAULT_VIBRATE;
      }
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
      notification.setLatestEventInfo(context, this.getDisplayTitle(), this.getDisplayText(), pendingIntent);
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The id is the hash of the message id's text, so a second message with the same id replaces
      // the first notification.
      manager.notify(String.valueOf(this.msgId).hashCode(), notification);
   }
}
