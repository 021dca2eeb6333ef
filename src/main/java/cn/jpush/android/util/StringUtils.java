/*
 * Only null and "" count as empty; a string of spaces does not.
 */
package cn.jpush.android.util;

public final class StringUtils {
   public static boolean isEmpty(String value) {
      return value == null || value.length() == 0;
   }
}
