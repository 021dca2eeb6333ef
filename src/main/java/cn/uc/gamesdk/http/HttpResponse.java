/*
 * Holds a service name and its decoded result. A null result marks failure, so an empty result
 * still counts as success.
 */
package cn.uc.gamesdk.http;

/**
 * 一次请求的结果：服务名和解码后的应答，请求失败时应答为null
 */
public class HttpResponse {
    private String service;
    private String result;

    public HttpResponse(String service, String result) {
        this.service = service;
        this.result = result;
    }

    public static HttpResponse createFailure(String service) {
        return new HttpResponse(service, null);
    }

    public boolean isSuccess() {
        return result != null;
    }

    public String getService() {
        return service;
    }

    public String getResult() {
        return result;
    }
}
