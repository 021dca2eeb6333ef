/*
 * Reads a message's title, text and subtitle from its JSON in parseExtras, and dispatch later
 * sends the message as a broadcast limited to the app's own package.
 */
package cn.jpush.android.resource;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

// A message handed to the app, which shows it its own way.
public class CustomMessage extends PushMessage {
   private static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
   private static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
   private static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
   private static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
   private static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

   public String messageTitle;
   public String messageText;
   public String messageSubtitle;

   @Override
   protected boolean parseExtras(Context context, JSONObject json) {
      // Missing keys give empty strings rather than null, and parseExtras always returns true, so
      // none of these fields can fail the parse.
      this.messageTitle = json.optString("title", "");
      this.messageText = json.optString("text", "");
      this.messageSubtitle = json.optString("subtitle", "");
      return true;
   }

   // Broadcasts the message to the app's receivers, which must hold its JPUSH_MESSAGE permission.
   @Override
   public void dispatch(Context context) {
      Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
      // Using the package name as the category means only receivers whose filter lists that
      // category get the broadcast.
      intent.addCategory(context.getPackageName());
      intent.putExtra(EXTRA_MSG_ID, this.msgId);
      intent.putExtra(EXTRA_TITLE, this.getDisplayTitle());
      intent.putExtra(EXTRA_MESSAGE, this.getDisplayText());
      intent.putExtra(EXTRA_EXTRA, this.extrasJson);
      context.sendBroadcast(intent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
   }
}
