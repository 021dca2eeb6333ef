/*
 * isValid is false for null or empty bytes and true only when the UTF-8 text parses as a JSON
 * object, so a JSON array such as "[1]" fails too.
 */
package cn.uc.gamesdk.util.codec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验服务器应答：能解码为json对象的才是有效应答(网关或认证的html页面等不是)
 */
public class ResponseValidator {
    public static boolean isValid(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            new JSONObject(Codec.decode(data));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
