package cn.jpush.android;

/**
 * Holds process-wide settings; the fields are static, so a change affects every later message.
 */
public final class JPushConfig {
   // Drawable taken when a message names no icon and may fall back: the app's own icon.
   public static String defaultIconName = "icon";
}
