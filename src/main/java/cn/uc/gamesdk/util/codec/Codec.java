/*
 * Converts between strings and UTF-8 bytes in both directions; each method throws a
 * NullPointerException on null input.
 */
package cn.uc.gamesdk.util.codec;

import java.nio.charset.Charset;

/**
 * 请求与应答的编解码：json文本以UTF-8传输
 */
public class Codec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encode(String text) {
        return text.getBytes(UTF8);
    }

    public static String decode(byte[] data) {
        return new String(data, UTF8);
    }
}
