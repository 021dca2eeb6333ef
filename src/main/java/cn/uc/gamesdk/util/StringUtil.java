/*
 * isEmpty holds only for null or "". formatNow builds a new SimpleDateFormat in the default locale
 * on each call, so "yyyyMMdd" gives today's date as eight digits.
 */
package cn.uc.gamesdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    // 按SimpleDateFormat的格式输出当前时间
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
