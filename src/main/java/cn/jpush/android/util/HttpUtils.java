/*
 * Fetches a URL's body over HttpURLConnection. download retries the whole fetch, and get makes one
 * request, following redirects by hand and reading a 200 body into memory.
 */
package cn.jpush.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {
   /**
    * GETs url, making up to tries attempts, each with the timeout in ms and following up to
    * maxRedirects redirects. Gives the body of a 200 answer, or null when every attempt failed.
    */
   public static byte[] download(String url, int tries, long timeout, int maxRedirects) {
      // With tries of 0 or less no request is made and null is returned; an IOException or a
      // non-200 answer only moves on to the next attempt.
      for (int i = 0; i < tries; i++) {
         try {
            byte[] data = get(new URL(url), (int) timeout, maxRedirects);
            if (data != null) {
               return data;
            }
         } catch (IOException e) {
            Logger.logException();
         }
      }
      return null;
   }

   private static byte[] get(URL url, int timeout, int maxRedirects) throws IOException {
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      try {
         conn.setConnectTimeout(timeout);
         conn.setReadTimeout(timeout);
         // Automatic redirects are off so that each hop counts against maxRedirects.
         conn.setInstanceFollowRedirects(false);
         int code = conn.getResponseCode();
         String location = conn.getHeaderField("Location");
         // A 3xx with a Location is followed, resolved against the current URL, while hops remain.
         // With maxRedirects 2, two hops are followed and a third 3xx fails the non-200 test
         // below.
         if (code / 100 == 3 && location != null && maxRedirects > 0) {
            return get(new URL(url, location), timeout, maxRedirects - 1);
         }
         if (code != HttpURLConnection.HTTP_OK) {
            Logger.logWarning();
            return null;
         }
         InputStream in = conn.getInputStream();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];
         for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
         }
         in.close();
         return out.toByteArray();
      } finally {
         // Each recursive call disconnects its own connection on the way out.
         conn.disconnect();
      }
   }
}
