/*
 * Each call writes one logcat line under the JPush tag at the wrapper's level, naming the caller's
 * class, method and line, for example "exception at a.B.run:42".
 */
package cn.jpush.android.util;

import android.util.Log;

// The messages the callers build are hidden, so each call logs the place it was made from.
public final class Logger {
   private static final String TAG = "JPush";

   public static void logVerbose() {
      log(Log.VERBOSE, "at ");
   }

   public static void logDebug() {
      log(Log.DEBUG, "at ");
   }

   public static void logInfo() {
      log(Log.INFO, "at ");
   }

   public static void logWarning() {
      log(Log.WARN, "at ");
   }

   public static void logError() {
      log(Log.ERROR, "at ");
   }

   public static void logException() {
      log(Log.ERROR, "exception at ");
   }

   public static void logSaveFailure() {
      log(Log.ERROR, "save failed at ");
   }

   private static void log(int priority, String what) {
      // Frame 0 is log and frame 1 is the public wrapper, so frame 2 is the caller; calling log
      // directly would report the wrong frame.
      StackTraceElement caller = new Throwable().getStackTrace()[2];
      Log.println(priority, TAG, what + caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
   }
}
