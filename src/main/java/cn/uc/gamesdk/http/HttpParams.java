/*
 * Builds the request JSON from a service name, a data value and an optional client block with OS,
 * OS version and device model. data starts as an empty object, and only a non-null RequestData
 * replaces it.
 */
package cn.uc.gamesdk.http;

import android.os.Build;

import cn.uc.gamesdk.app.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数：toString()给出发往服务器的请求json
 * {"service":..., "data":{...}, "client":{...}}，client(客户端附加信息)只在需要时带上
 */
public class HttpParams {
    private String service;
    private boolean addExInfo;
    private Object data = new JSONObject();

    public HttpParams(String service) {
        this(service, false);
    }

    public HttpParams(String service, boolean addExInfo) {
        this.service = service;
        this.addExInfo = addExInfo;
    }

    public void setData(RequestData data) {
        if (data != null) {
            this.data = data;
        }
    }

    /**
     * Text that parses becomes an object, and other text is kept as a plain string value:
     * "{\"a\":1}" gives "data":{"a":1}, while "abc" gives "data":"abc".
     */
    public void setDataJson(String dataJson) {
        try {
            this.data = new JSONObject(dataJson);
        } catch (JSONException e) {
            this.data = dataJson;
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A null service leaves the key out, since JSONObject.put with a null value removes
            // the key.
            json.put("service", service);
            json.put("data", data);
            if (addExInfo) {
                JSONObject client = new JSONObject();
                client.put("os", "android");
                client.put("osVer", Build.VERSION.RELEASE);
                client.put("model", Build.MODEL);
                json.put("client", client);
            }
        } catch (JSONException e) {
            // keys are never null
        }
        return json.toString();
    }
}
