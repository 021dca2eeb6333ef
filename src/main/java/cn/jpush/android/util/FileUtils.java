package cn.jpush.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
   // False when the folder can't be made; a failed write throws.
   public static boolean saveFile(String path, byte[] data, Context context) throws IOException {
      File file = new File(path);
      File dir = file.getParentFile();
      // An existing folder is reused; a path with no parent, such as a bare file name, skips the
      // check.
      if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
         return false;
      }
      FileOutputStream out = new FileOutputStream(file);
      try {
         out.write(data);
      } finally {
         out.close();
      }
      return true;
   }

   // The last segment of a URL or path.
   public static String getFileName(String url) {
      // Without a slash lastIndexOf gives -1, so the whole string comes back; a trailing slash
      // gives an empty name.
      return url.substring(url.lastIndexOf('/') + 1);
   }
}
