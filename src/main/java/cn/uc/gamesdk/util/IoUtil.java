/*
 * closeQuietly does nothing for null and swallows any exception from close, so it suits finally
 * blocks.
 */
package cn.uc.gamesdk.util;

import java.io.Closeable;

public class IoUtil {
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
