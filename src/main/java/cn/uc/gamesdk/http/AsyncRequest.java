/*
 * Runs HttpWorker.postData on a background thread with the values given at construction, ignoring
 * execute's arguments, and hands the HttpResponse to the listener when done.
 */
package cn.uc.gamesdk.http;

import android.os.AsyncTask;

import cn.uc.gamesdk.app.RequestData;

/**
 * 在后台发送请求(baseUrl为空时发往服务对应的默认地址)，结果交给listener
 */
public class AsyncRequest extends AsyncTask<Object, Void, HttpResponse> {
    private ResponseListener listener;
    private String baseUrl;
    private String serviceCode;
    private RequestData data;

    public AsyncRequest(ResponseListener listener, String baseUrl, String serviceCode,
            RequestData data) {
        this.listener = listener;
        this.baseUrl = baseUrl;
        this.serviceCode = serviceCode;
        this.data = data;
    }

    @Override
    protected HttpResponse doInBackground(Object... params) {
        return HttpWorker.postData(baseUrl, serviceCode, data);
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // A null listener is allowed; the response is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
