package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

// A message's downloaded resources live in a folder named after the message.
public final class PathUtils {
   public static String getDownloadDir(Context context, String msgId) {
      // Ends with a separator so a file name can be appended directly, e.g. files/123/ plus a.png.
      return context.getFilesDir().getPath() + File.separator + msgId + File.separator;
   }

   public static String getSecondaryDownloadDir(Context context, String msgId) {
      return context.getCacheDir().getPath() + File.separator + msgId + File.separator;
   }
}
