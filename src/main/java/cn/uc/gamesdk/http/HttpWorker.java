/*
 * Sends the SDK's JSON requests over HTTP and returns them as HttpResponse objects. Each public
 * entry point wraps its payload in HttpParams, serializes it and passes it to postInternal.
 * postInternal resolves a URL from the service code when none is given and runs the post under the
 * class lock. postWithRetry encodes the body with Codec, posts it, validates and decodes the
 * reply, and sorts invalid replies to decide on a single retry. Null results are replaced with
 * HttpResponse.createFailure, and postAsync hands the work to AsyncRequest.
 */
package cn.uc.gamesdk.http;

import cn.uc.gamesdk.app.RequestData;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.HttpConnection;
import cn.uc.gamesdk.util.codec.Codec;
import cn.uc.gamesdk.util.codec.ResponseValidator;
import cn.uc.gamesdk.log.LogHelper;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Http请求工作类
 */
public class HttpWorker {

    private static final String TAG = "SdkHttpWorker";

    /**
     * 向服务器发送json请求，并返回结果
     */
    public static HttpResponse postWithExInfo(String baseUrl, String serviceCode,
            RequestData data, boolean addExInfo) {
        // Only this entry point uses the two-argument HttpParams constructor, passing addExInfo
        // along; the others use the one-argument form.
        HttpParams httpParams = new HttpParams(serviceCode, addExInfo);
        httpParams.setData(data);
        return postInternal(baseUrl, httpParams.toString(), serviceCode);
    }

    public static HttpResponse postData(String baseUrl, String serviceCode, RequestData data) {
        HttpParams httpParams = new HttpParams(serviceCode);
        httpParams.setData(data);
        return postInternal(baseUrl, httpParams.toString(), serviceCode);
    }

    public static HttpResponse postToDefaultUrl(String serviceCode, RequestData data) {
        HttpParams httpParams = new HttpParams(serviceCode);
        httpParams.setData(data);
        // A null base URL makes postInternal derive the host from the service code through
        // HttpUrls.getHostUrlForService.
        return postInternal(null, httpParams.toString(), serviceCode);
    }

    /**
     * 向服务器发送json请求，并返回结果
     */
    public static HttpResponse postJson(String baseUrl, String serviceCode, String dataJsonStr) {
        HttpParams httpParams = new HttpParams(serviceCode);
        // The data arrives already serialized as JSON, so setDataJson is used instead of setData.
        httpParams.setDataJson(dataJsonStr);
        return postInternal(baseUrl, httpParams.toString(), serviceCode);
    }

    /**
     * Static synchronized, so only one synchronous post, including its retry, runs at a time
     * across all callers; a slow server delays every other post.
     */
    private static synchronized HttpResponse postInternal(String url, String jsonToRequest,
            String serviceCode) {
        LogHelper.logEvent(TAG, "syncPostInternal", "enter", "");
        if (StringUtil.isEmpty(url)) {
            url = HttpUrls.getHostUrlForService(serviceCode);
        }
        String logCommStr = " url=" + url + ",service=" + serviceCode;
        String logCommErrorStr = logCommStr + ",errorMsg=";
        HttpResponse rsp;
        // Because HttpUrls falls back to non-empty defaults, the URL is empty here only when no
        // base URL was given and serviceCode was null or empty.
        if (StringUtil.isEmpty(url)) {
            LogHelper.logError(TAG, "syncPostInternal", "INNER", "error:" + logCommErrorStr + ",请求sdkserver的url为空!!! ", null, 2);
            LogHelper.logEvent(TAG, "syncPostInternal", "cost", "Service:" + serviceCode + ",请求sdkserver的url为空!");
            rsp = HttpResponse.createFailure(serviceCode);
        } else {
            rsp = postWithRetry(url, jsonToRequest, serviceCode, true);
            if (rsp == null) {
                rsp = HttpResponse.createFailure(serviceCode);
            }
            LogHelper.logEvent(TAG, "syncPostInternal", "cost", "Service:" + serviceCode);
        }
        return rsp;
    }

    /**
     * The first call passes canReTry true and the recursive retry passes false, so a request is
     * attempted at most twice. Only the second attempt records retry statistics.
     */
    private static HttpResponse postWithRetry(String url, String jsonToRequest,
            String serviceCode, boolean canReTry) {
        HttpConnection httpConn = new HttpConnection();
        String logCommStr = " url=" + url + ",service=" + serviceCode;
        String logCommErrorStr = logCommStr + ",errorMsg=";
        String msgContent = jsonToRequest;

        // The password value is masked only in the logged copy. The non-greedy pattern stops at
        // the next quote, so {"password":"abc"} logs as {"password":"*"}.
        if (jsonToRequest.contains("\"password\":\"")) {
            msgContent = jsonToRequest.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
        }
        LogHelper.log(TAG, "parsePost",
                "request:" + logCommStr + ",content=" + msgContent);

        // The unmasked JSON is what gets encoded and sent.
        byte[] encodedSendBytes = Codec.encode(jsonToRequest);

        HttpResponse rsp = null;
        try {
            byte[] rspBytes = httpConn.post(url, encodedSendBytes);

            // 结果检验
            if (ResponseValidator.isValid(rspBytes)) {

                String result;
                // 解密并解析返回结果
                result = Codec.decode(rspBytes);
                String msgResultContent;
                if (result.contains("\"password\":\"")) {
                    msgResultContent = result.replaceAll("\"password\":\".*?\"",
                            "\"password\":\"*\"");
                } else {
                    msgResultContent = result;
                }
                LogHelper
                    .log(TAG, "parsePost", "response:" + logCommStr + ",content=" + msgResultContent);
                // The response wraps the unmasked decoded text; masking affected only the log
                // line.
                rsp = new HttpResponse(serviceCode, result);
            } else {
                // The connection's response code selects the branch. A code of -1 is treated as no
                // network: it is logged and not retried.
                int responseCode = httpConn.getResponseCode();
                logCommErrorStr = logCommStr + ",responseCode=" + responseCode + ",errorMsg=";
                if (responseCode == -1) {
                    String errorMsg = "client not network"; // 客户端未连接
                                                            // 返回-1
                    LogHelper.log(TAG, "parsePost", logCommErrorStr + errorMsg + ",content=" +
                        (rspBytes == null ? null : new String(rspBytes)));
                } else {
                    String errorMsg = "response m9decode failed";
                    // The lowercased copy is used only for matching, while logs show the original
                    // bytes. If the bytes are null and the code is not -1, nothing is logged and a
                    // failure results.
                    String responseData = rspBytes == null ? null : new String(rspBytes).toLowerCase();
                    if (responseData != null) {
                        // For HTML or XML pages, a body mentioning "wlan" or "authentication is
                        // required" is logged without a retry. Any other markup page is retried
                        // once.
                        if (responseData.indexOf("<html") != -1 || responseData.indexOf("<xml") != -1) {
                            if (responseData.indexOf("wlan") != -1) {
                                LogHelper.log(TAG, "parsePost", logCommErrorStr + errorMsg +
                                    "，category = wlan， content=" +
                                    (rspBytes == null ? null : new String(rspBytes)));
                            } else if (responseData.indexOf("authentication is required") != -1) {
                                LogHelper.log(TAG, "parsePost", logCommErrorStr + errorMsg +
                                    "，category = Authentication is required， content=" +
                                    (rspBytes == null ? null : new String(rspBytes)));
                            } else {
                                if (canReTry) {
                                    LogHelper.log(TAG, "parsePost", logCommErrorStr + errorMsg +
                                        ",content=" +
                                        (rspBytes == null ? null : new String(rspBytes)));
                                    // The retry's result replaces rsp; the nested call records the
                                    // retry statistic itself.
                                    rsp = postWithRetry(url, jsonToRequest, serviceCode, false);
                                } else {
                                    LogHelper.logError(TAG, "parsePost", "network", logCommErrorStr +
                                        errorMsg +
                                        ",content=" + (rspBytes == null ? null : new String(rspBytes)), null,
                                            61);
                                }
                            }
                        } else if (responseData.indexOf("auth") != -1) {
                            // This check runs only for non-markup bodies containing "auth". A
                            // markup page containing "auth" but neither phrase above has already
                            // taken the retry path.
                            LogHelper.log(TAG, "parsePost", logCommErrorStr + errorMsg +
                                "，category = auth， content=" +
                                (rspBytes == null ? null : new String(rspBytes)));
                        } else {
                            // Any other non-empty invalid body is retried once.
                            if (canReTry) {
                                LogHelper.log(TAG, "parsePost", logCommErrorStr + errorMsg +
                                    ",content=" + (rspBytes == null ? null : new String(rspBytes)));
                                rsp = postWithRetry(url, jsonToRequest, serviceCode, false);
                            } else {
                                // On the second attempt, a repeat failure is logged as a network
                                // error instead of recursing again.
                                LogHelper.logError(TAG, "parsePost", "network", logCommErrorStr + errorMsg +
                                    ",content=" + (rspBytes == null ? null : new String(rspBytes)), null,
                                        61);
                            }
                        }
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            // No exception triggers a retry; rsp stays null and becomes a failure response below.
            LogHelper.logFailure(TAG, "parsePost", logCommErrorStr + e.getMessage());
        } catch (ClientProtocolException e) {
            LogHelper.logFailure(TAG, "parsePost", logCommErrorStr + e.getMessage());
        } catch (IOException e) {
            LogHelper.logFailure(TAG, "parsePost", logCommErrorStr + e.getMessage());
        } catch (IllegalStateException e) {
            LogHelper.logError(TAG, "parsePost", "network", logCommErrorStr + e.getMessage(), e, 2);
        } catch (Exception e) {
            LogHelper.logError(TAG, "parsePost", "network", logCommErrorStr + e.getMessage(), e, 2);
        }
        if (rsp == null) {
            rsp = HttpResponse.createFailure(serviceCode);
        }

        // Because this runs only when canReTry is false, netRetrySucc and netRetryFail count only
        // the outcomes of retries, not of first attempts.
        if (!canReTry) {
            if (rsp.isSuccess()) {
                LogHelper.logStat("netRetrySucc", "S", "");
            } else {
                LogHelper.logStat("netRetryFail", "S", "");
            }
        }
        return rsp;
    }

    // 异步请求相关

    public static void postAsync(String serviceCode, RequestData data, ResponseListener sdkListener) {

        // Nothing is returned here; the listener, service code and data are all handed to
        // AsyncRequest.
        new AsyncRequest(sdkListener, null, serviceCode, data).execute(null, null);

    }
}
