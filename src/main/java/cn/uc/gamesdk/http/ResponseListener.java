/*
 * A single callback that takes each finished request's response, success or failure alike.
 */
package cn.uc.gamesdk.http;

// 异步请求的结果回调(在主线程)
public interface ResponseListener {
    void onResponse(HttpResponse response);
}
