/*
 * Each post makes a new DefaultHttpClient with 15 s connect and socket timeouts, sends the bytes
 * as the body, keeps the status code and returns the body, then shuts the client down.
 */
package cn.uc.gamesdk.util.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 一次http POST请求
 */
public class HttpConnection {
    private static final int TIMEOUT = 15000;

    // 服务器的http应答码，未得到应答时为-1
    private int responseCode = -1;

    public byte[] post(String url, byte[] data) throws IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new ByteArrayEntity(data));
            HttpResponse response = client.execute(post);
            // Any status is kept, errors included, so getResponseCode after post tells the caller
            // what came back. It keeps its earlier value when execute throws.
            responseCode = response.getStatusLine().getStatusCode();
            // The body is read before the finally block shuts the client down; a response with no
            // entity gives null.
            return response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }
}
