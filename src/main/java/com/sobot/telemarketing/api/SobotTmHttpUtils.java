/*
 * Builds and sends HTTP requests through SobotOkHttpUtils, one public method per verb or body
 * style, and hands the raw response string or downloaded file to a caller-supplied callback. Every
 * request method first passes its URL through gethost, logs the result, attaches headers, sets
 * timeouts and then executes. Most methods add the same header set: the login token from
 * SobotLoginTools as both authorization and temp-id, a clock-based idempotency key, the language,
 * and the from and version fields. doPostWithHeader differs: it sends only the caller's headers
 * plus from and version. The only shared state is the lazily created singleton and its two header
 * fields; token and language are read again on every request.
 */
package com.sobot.telemarketing.api;

import android.content.Context;

import com.sobot.common.login.SobotLoginTools;
import com.sobot.gson.SobotGsonUtil;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.log.SobotNetLogUtils;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

/**
 * Single access point for the request helpers; callers obtain it through getInstance rather than
 * the private constructor.
 */
public class SobotTmHttpUtils {

    /**
     * Holds the one instance, created on the first getInstance call and reused afterwards.
     */
    private static SobotTmHttpUtils client;

    private SobotTmHttpUtils() {

    }

    /**
     * Returns the cached instance, creating it only when the field is still null.
     */
    public static SobotTmHttpUtils getInstance() {
        if (client == null) {
            client = new SobotTmHttpUtils();
        }
        return client;
    }

    /**
     * Sent unchanged as the version header on every request built here, doPostWithHeader included.
     */
    String VERSION = "1.1.2";
    /**
     * Sent unchanged as the from header on every request built here.
     */
    String SOBOT_FROM = "2";

    /**
     * The raw login token, sent as the temp-id header; the Context argument is not read.
     */
    private static String getTokenId(Context mContext) {
        return SobotLoginTools.getInstance().getToken();
    }

    /**
     * Language read from the login tools, used both for logging and for the language header.
     */
    private static String getLanguage(Context mContext) {
        return SobotLoginTools.getInstance().getServicLang();
    }

    /**
     * The same token as getTokenId, prefixed with "Bearer ", so the authorization and temp-id
     * headers carry one token in two forms.
     */
    private static String getAccessToken(Context mContext) {
        return "Bearer " + SobotLoginTools.getInstance().getToken();
    }

    /**
     * Sends param through the builder's params with the standard header set and 8000 ms read,
     * write and connect timeouts.
     */
    public void doPost(final Object tag, final Context mContext, String url, Map<String, Object> param, final StringCallBack callback) {
        // The URL is rewritten before logging, so the logs show the address actually requested.
        final String finalUrl_str = gethost(url);
        SobotNetLogUtils.i("请求URL: --> " + finalUrl_str);
        SobotNetLogUtils.i("请求参数: --> " + param);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        // The idempotency key is the current time in milliseconds, taken once per call, so each
        // request gets a fresh value from the clock.
        SobotOkHttpUtils.post()
                .tag(tag)
                .url(finalUrl_str)
                .params(param)
                .addHeader("authorization", getAccessToken(mContext))
                .addHeader("idempotency-key", System.currentTimeMillis() + "")
                .addHeader("temp-id", getTokenId(mContext))
                .addHeader("language", getLanguage(mContext))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)

                .execute(new com.sobot.network.http.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        // Any failure reaches the caller as the exception, the call's string form
                        // as the message, and the fixed code -1.
                        callback.onError(e, call.toString(), -1);

                    }

                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        // The body is passed on as a string with no parsing; callers decode it
                        // themselves.
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * The map is serialized to JSON with SobotGsonUtil before sending.
     */
    public void doPut(final Object tag, final Context mContext, String url, Map<String, ?> map2, final StringCallBack callback) {
        // Same headers and 8000 ms timeouts as doPost, but the map travels as a JSON request body
        // instead of as params.
        final String finalUrl_str = gethost(url);
        SobotNetLogUtils.i("请求URL: --> " + finalUrl_str);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        String json = SobotGsonUtil.beanToJson(map2);
        SobotNetLogUtils.i("请求参数: --> " + json);
        // The JSON text built above is handed to requestBody as is; no media type is set here,
        // unlike doPatch.
        SobotOkHttpUtils.put().tag(tag)
                .url(finalUrl_str)
                .requestBody(json)
                .addHeader("authorization", getAccessToken(mContext))
                .addHeader("idempotency-key", System.currentTimeMillis() + "")
                .addHeader("temp-id", getTokenId(mContext))
                .addHeader("language", getLanguage(mContext))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }
    /**
     * Takes a ready-made JSON string rather than a map, so the caller must supply valid JSON; it
     * is sent unchanged.
     */
    public void doPatch(final Object tag, final Context mContext, String url, String json, final StringCallBack callback) {
        final String finalUrl_str = gethost(url);
        SobotNetLogUtils.i("请求URL: --> " + finalUrl_str);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        SobotNetLogUtils.i("请求参数: --> " + json);
        // Unlike doPut, this builder declares the body as application/json with UTF-8 charset.
        SobotOkHttpUtils.patch().tag(tag)
                .url(finalUrl_str)
                .requestBody(json)
                .addHeader("authorization", getAccessToken(mContext))
                .addHeader("idempotency-key", System.currentTimeMillis() + "")
                .addHeader("temp-id", getTokenId(mContext))
                .addHeader("language", getLanguage(mContext))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Posts the map as a JSON string body with media type application/json, using map2Json; a null
     * or empty map therefore sends an empty body.
     */
    public void doPostByJson(final Object tag, final Context mContext, String url, Map<String, Object> postParams, final StringCallBack callback) {
        final String finalUrl_str = gethost(url);
        SobotNetLogUtils.i("请求URL: --> " + finalUrl_str);
        SobotNetLogUtils.i("请求参数: --> " + postParams);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        SobotOkHttpUtils.postString()
                .tag(tag)
                .url(finalUrl_str)
                .addHeader("authorization", getAccessToken(mContext))
                .addHeader("idempotency-key", System.currentTimeMillis() + "")
                .addHeader("temp-id", getTokenId(mContext))
                .addHeader("language", getLanguage(mContext))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .mediaType(MediaType.get("application/json"))
                .content(map2Json(postParams))
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Needs no Context because it adds no token or language headers; authentication, if any, must
     * come in the caller's headers map.
     */
    public void doPostWithHeader(final Object tag, String url, Map<String, String> headers, Map<String, Object> postParams, final StringCallBack callback) {
        final String finalUrl_str = gethost(url);
        SobotNetLogUtils.i("请求URL: --> " + finalUrl_str);
        SobotNetLogUtils.i("请求参数: --> " + postParams);
        // Caller headers are applied first, then from and version are added, with the same 8000 ms
        // timeouts as the other posts.
        SobotOkHttpUtils.post()
                .tag(tag)
                .url(finalUrl_str)
                .params(postParams)
                .headers(headers)
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);

                    }

                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Puts param through the builder's params and uses longer 20000 ms timeouts than the post, put
     * and patch methods.
     */
    public void doGet(final Object tag, final Context mContext, String url, Map<String, Object> param, final StringCallBack callback) {
        final String finalUrl_str = gethost(url);
        SobotNetLogUtils.i("请求URL: --> " + finalUrl_str);
        SobotNetLogUtils.i("请求参数: --> " + param);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        SobotOkHttpUtils.get()
                .tag(tag)
                .url(finalUrl_str)
                .params(param)
                .addHeader("authorization", getAccessToken(mContext))
                .addHeader("idempotency-key", System.currentTimeMillis() + "")
                .addHeader("temp-id", getTokenId(mContext))
                .addHeader("language", getLanguage(mContext))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new com.sobot.network.http.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Builds the same request as doGet: params map, standard header set and 20000 ms timeouts.
     */
    public void doGetByJson(final Object tag, final Context mContext, String url, Map<String, Object> param, final StringCallBack callback) {
        final String finalUrl_str = gethost(url);
        SobotNetLogUtils.i("请求URL: --> " + finalUrl_str);
        SobotNetLogUtils.i("请求参数: --> " + param);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        SobotOkHttpUtils.get()
                .tag(tag)
                .url(finalUrl_str)
                .params(param)
                .addHeader("authorization", getAccessToken(mContext))
                .addHeader("idempotency-key", System.currentTimeMillis() + "")
                .addHeader("temp-id", getTokenId(mContext))
                .addHeader("language", getLanguage(mContext))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new com.sobot.network.http.callback.StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);

                    }

                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }
                });
    }

    /**
     * Saves the response into destFileDir using its absolute path, with 30000 ms timeouts, the
     * longest in this class.
     */
    public void download(final Context mContext, String url, File destFileDir, Map<String, String> headers, final FileCallBack callback) {
        String downloadUrl = gethost(url);
        SobotNetLogUtils.i("下载地址：" + downloadUrl);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(mContext));
        // No tag is set on this request, and the caller's headers go in before the standard header
        // set is added.
        SobotOkHttpUtils.get().url(downloadUrl)
                .headers(headers)
                .addHeader("authorization", getAccessToken(mContext))
                .addHeader("idempotency-key", System.currentTimeMillis() + "")
                .addHeader("temp-id", getTokenId(mContext))
                .addHeader("language", getLanguage(mContext))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .connTimeOut(30000)
                .readTimeOut(30000)
                .writeTimeOut(30000).execute(
                        new com.sobot.network.http.callback.FileCallBack(
                                destFileDir.getAbsolutePath()) {

                            @Override
                            public void onError(Call call, Exception e) {
                                // Errors use the same mapping as the string requests: the call's
                                // string form and the code -1.
                                callback.onError(e, call.toString(), -1);
                            }

                            @Override
                            public void onResponse(File file) {
                                callback.onResponse(file);
                            }

                            @Override
                            public void inProgress(float progress, long total) {
                                // The fraction is scaled to a whole percentage by truncation: a
                                // progress of 0.456 gives 45.6, cast to 45.
                                callback.inProgress((int) (100 * progress));
                            }
                        });

    }

    /**
     * Result contract for the string requests: onResponse gets the raw body, and onError gets the
     * exception, the call's description and -1.
     */
    public interface StringCallBack {
        void onResponse(String response);

        void onError(Exception e, String message, int code);

        void inProgress(int progress);
    }

    /**
     * Result contract for download: onResponse gets the saved file and inProgress a truncated
     * percentage.
     */
    public interface FileCallBack {
        void onResponse(File file);

        void onError(Exception e, String message, int code);

        void inProgress(int progress);
    }


    // Rewrites the request URL to the path and host that actually serve the endpoint.
    private static String gethost(String url) {
        // Removes every "/text" in the string, not just the first one. For example,
        // api-c.host/text/basic-set/list becomes api-c.host/basic-set/list. A /callservice/ path
        // only loses "/text" and keeps its host, because the next check does not list it.
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/") || url.contains("/chat-wb/") || url.contains(".com/text/telemarketing")) {
            url = url.replace("/text", "");
        }
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/chat-wb/")) {
            url = url.replace("api-c.", "www.");
        }
        if (url.contains("/text/call/")) {
            url = url.replace("/text/call/", "/call/");
            url = url.replace("api-c.", "www.");
        }
        return url;
    }

    /**
     * A null or empty map yields the empty string rather than "{}", and callers such as
     * doPostByJson send that string as the body.
     */
    public static String map2Json(Map<String, Object> map) {
        if (map != null && map.size() > 0) {
            // Uses org.json's map constructor, so a map holding "a" to 1 yields {"a":1}.
            return new JSONObject(map).toString();
        }
        return "";
    }

}
