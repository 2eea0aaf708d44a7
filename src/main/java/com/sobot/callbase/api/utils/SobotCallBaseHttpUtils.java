/*
 * Wraps the Sobot HTTP client so that call-centre requests go out with one shared set of headers,
 * timeouts and logging, and each outcome reaches a small callback interface declared here. Each
 * request method first rewrites its URL by two path rules and logs the URL, parameters and
 * language. It then builds the request with the login token and language read from SobotLoginTools
 * and executes it with a library callback that logs the response and forwards it. Errors reach the
 * caller as the exception, the failed call's text and the code -1. map2Json turns a parameter map
 * into the JSON body that doPostByJson sends.
 */
package com.sobot.callbase.api.utils;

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
 * Single shared instance reached through getInstance; it keeps no per-request state, so one object
 * serves every caller.
 */
public class SobotCallBaseHttpUtils {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SobotCallBaseHttpUtils client = null;
    /**
     * Sent as the "version" header on every request this class builds, doPostWithHeader and
     * download included.
     */
    String VERSION = "3.0.2";
    /**
     * Sent as the "from" header on every request this class builds.
     */
    String SOBOT_FROM = "2";

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private SobotCallBaseHttpUtils() {
    }

    /**
     * Returns the same object on every call after the first.
     */
    public static SobotCallBaseHttpUtils getInstance() {
        if (null == client) {
            client = new SobotCallBaseHttpUtils();
        }
        return client;
    }


    /**
     * Raw login token from SobotLoginTools, sent as the "temp-id" header.
     */
    private static String getTokenId(Context context) {
        return SobotLoginTools.getInstance().getToken();
    }

    /**
     * Service language from the login state, sent as the "language" header and written to the log.
     */
    private static String getLanguage(Context context) {
        return SobotLoginTools.getInstance().getServicLang();

    }

    /**
     * Same token as getTokenId with a "Bearer " prefix, for the "authorization" header; string
     * concatenation turns a null token into the text "Bearer null".
     */
    private static String getAccessToken(Context context) {
        return "Bearer " + SobotLoginTools.getInstance().getToken();
    }

    /**
     * Posts params through the builder's params call with the authorization, idempotency-key,
     * temp-id, language, from and version headers, and a timeout of 8000 on read, write and
     * connect; the tag is handed to the builder with the request.
     */
    public void doPost(Object tag, final Context context, String url, Map<String, Object> params, final StringCallBack callback) {


        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/")) {
            url = url.replace("/text", "");
        }

        // Runs after the "/text" step and leaves out "/callservice/", so those URLs keep the
        // "api-c." host; every "api-c." in the URL is replaced.
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/")) {
            url = url.replace("api-c.", "www.");
        }

        SobotNetLogUtils.i("请求URL: --> " + url);
        SobotNetLogUtils.i("请求参数: --> " + params);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
        // Copy of the rewritten URL for the anonymous callback to capture, since url is reassigned
        // above and so cannot be used inside it.
        final String finalUrl_str = url;
        // The idempotency key is the current time in milliseconds when the request is built, so
        // its value differs only between requests built in different milliseconds.
        SobotOkHttpUtils.post().tag(tag).url(url).params(params)
                .addHeader("authorization", getAccessToken(context))
                .addHeader("idempotency-key", "" + System.currentTimeMillis())
                .addHeader("temp-id", getTokenId(context))
                .addHeader("language", getLanguage(context))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {

                        // Logs the rewritten URL with the raw response text, then hands the text
                        // on unchanged.
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }

                    // Logs the Call's text rather than the exception message; printStackTrace
                    // sends the stack trace to standard error.
                    @Override
                    public void onError(Call call, Exception e) {


                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();

                        // The code passed on is always -1, and the message is the failed Call's
                        // toString text.
                        callback.onError(e, call.toString(), -1);
                    }

                });
    }

    /**
     * Like doPost but sends a PUT whose body is the string map turned into JSON by SobotGsonUtil;
     * unlike doPatch, no media type is set on the builder here.
     */
    public void doPut(Object tag, final Context context, String url, Map<String, String> params, final StringCallBack callback) {

        // Same two rewrite rules as doPost, in the same order.
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/")) {
            url = url.replace("/text", "");
        }
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/")) {
            url = url.replace("api-c.", "www.");
        }

        SobotNetLogUtils.i("请求URL: --> " + url);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
        // The JSON is built once and used both for the log line and as the request body.
        String requestBodyJson = SobotGsonUtil.beanToJson(params);
        SobotNetLogUtils.i("请求参数: --> " + requestBodyJson);

        final String finalUrl_str = url;
        SobotOkHttpUtils.put().tag(tag).url(url)
                .requestBody(requestBodyJson)
                .addHeader("authorization", getAccessToken(context))
                .addHeader("idempotency-key", "" + System.currentTimeMillis())
                .addHeader("temp-id", getTokenId(context))
                .addHeader("language", getLanguage(context))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {

                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {


                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();

                        callback.onError(e, call.toString(), -1);
                    }

                });
    }


    /**
     * Sends a PATCH whose body is the caller's JSON string as given, typed "application/json;
     * charset=utf-8"; the URL rules, headers and 8000 timeouts match doPost.
     */
    public void doPatch(Object tag, final Context context, String url, String json, final StringCallBack callback) {
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/")) {
            url = url.replace("/text", "");
        }

        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/")) {
            url = url.replace("api-c.", "www.");
        }
        SobotNetLogUtils.i("请求URL: --> " + url);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));

        SobotNetLogUtils.i("请求参数: --> " + json);

        final String finalUrl_str = url;
        SobotOkHttpUtils.patch().tag(tag).url(url)
                .requestBody(json)
                .addHeader("authorization", getAccessToken(context))
                .addHeader("idempotency-key", "" + System.currentTimeMillis())
                .addHeader("temp-id", getTokenId(context))
                .addHeader("language", getLanguage(context))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }

                });
    }


    /**
     * Posts dataMap as a JSON string body typed application/json, instead of passing it to params
     * as doPost does.
     */
    public void doPostByJson(Object tag, final Context context, String url, Map<String, Object> dataMap, final StringCallBack callback) {
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/")) {
            url = url.replace("/text", "");
        }
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/")) {
            url = url.replace("api-c.", "www.");
        }

        SobotNetLogUtils.i("请求URL: --> " + url);
        SobotNetLogUtils.i("请求参数: --> " + dataMap);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
        final String finalUrl_str = url;
        // map2Json returns an empty string for a null or empty map, so such a call posts an empty
        // body.
        SobotOkHttpUtils.postString().tag(tag).url(url)
                .addHeader("authorization", getAccessToken(context))
                .addHeader("idempotency-key", "" + System.currentTimeMillis())
                .addHeader("temp-id", getTokenId(context))
                .addHeader("language", getLanguage(context))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .mediaType(MediaType.get("application/json"))
                .content(map2Json(dataMap))
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);

                    }
                });
    }
    /**
     * Takes no context and reads nothing from the login state: only the caller's headerParams plus
     * "from" and "version" go out, so authorization, temp-id and language are the caller's to
     * supply. Timeouts are 8000 as in doPost.
     */
    public void doPostWithHeader(Object tag,String url, Map<String, String> headerParams, Map<String, Object> params, final StringCallBack callback) {


        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/")) {
            url = url.replace("/text", "");
        }

        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/")) {
            url = url.replace("api-c.", "www.");
        }

        SobotNetLogUtils.i("请求URL: --> " + url);
        SobotNetLogUtils.i("请求参数: --> " + params);

        final String finalUrl_str = url;
        // The caller's headers are set on the builder before the from and version headers are
        // added.
        SobotOkHttpUtils.post().tag(tag).url(url).params(params).headers(headerParams)
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(8000)
                .writeTimeOut(8000)
                .connTimeOut(8000)
                .execute(new com.sobot.network.http.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {

                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {


                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();

                        callback.onError(e, call.toString(), -1);
                    }

                });
    }


    /**
     * Same URL rules and headers as doPost but sends a GET with params passed to the builder, and
     * waits 20000 on read, write and connect instead of 8000.
     */
    public void doGet(Object tag, final Context context, String url, Map<String, Object> params, final StringCallBack callback) {
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/")) {
            url = url.replace("/text", "");
        }

        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/")) {
            url = url.replace("api-c.", "www.");
        }

        SobotNetLogUtils.i("请求URL: --> " + url);
        SobotNetLogUtils.i("请求参数: --> " + params);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
        final String finalUrl_str = url;
        SobotOkHttpUtils.get().tag(tag).url(url).params(params)
                .addHeader("authorization", getAccessToken(context))
                .addHeader("idempotency-key", "" + System.currentTimeMillis())
                .addHeader("temp-id", getTokenId(context))
                .addHeader("language", getLanguage(context))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new com.sobot.network.http.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {

                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }
                });
    }


    /**
     * Builds the same request as doGet, with the same rewrites, headers, params and 20000
     * timeouts; no JSON is produced here.
     */
    public void doGetByJson(Object tag, final Context context, String url, Map<String, Object> params, final StringCallBack callback) {


        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/") || url.contains("/callservice/")) {
            url = url.replace("/text", "");
        }
        if (url.contains("/basic-set/") || url.contains("/call-data/") || url.contains("/basic/") || url.contains("/call-report/")) {
            url = url.replace("api-c.", "www.");
        }
        SobotNetLogUtils.i("请求URL: --> " + url);
        SobotNetLogUtils.i("请求参数: --> " + params);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));

        final String finalUrl_str = url;
        SobotOkHttpUtils.get().tag(tag).url(url).params(params)
                .addHeader("authorization", getAccessToken(context))
                .addHeader("idempotency-key", "" + System.currentTimeMillis())
                .addHeader("temp-id", getTokenId(context))
                .addHeader("language", getLanguage(context))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build()
                .readTimeOut(20000)
                .writeTimeOut(20000)
                .connTimeOut(20000)
                .execute(new com.sobot.network.http.callback.StringCallback() {
                    @Override
                    public void onResponse(String response) {

                        SobotNetLogUtils.i(finalUrl_str + "----请求返回结果: --> " + response);
                        callback.onResponse(response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        SobotNetLogUtils.i(call.toString());
                        e.printStackTrace();
                        callback.onError(e, call.toString(), -1);
                    }
                });
    }



    /**
     * Fetches url into targetFile through the library's file callback, with the caller's headers
     * plus the login headers and 30000 on each timeout. Unlike the other methods it applies no URL
     * rewrite, sets no tag and does not log the response.
     */
    public void download(Context context, String url, File targetFile, Map<String, String> headerParams, final FileCallBack callback) {
        SobotNetLogUtils.i("下载地址：" + url);
        SobotNetLogUtils.i("请求language: --> " + getLanguage(context));
        // targetFile.getAbsolutePath() is evaluated as the argument to execute, so a null
        // targetFile throws after the request is built but before execute runs.
        SobotOkHttpUtils.get().url(url).headers(headerParams)
                .addHeader("authorization", getAccessToken(context))
                .addHeader("idempotency-key", "" + System.currentTimeMillis())
                .addHeader("temp-id", getTokenId(context))
                .addHeader("language", getLanguage(context))
                .addHeader("from", SOBOT_FROM)
                .addHeader("version", VERSION)
                .build().connTimeOut(30 * 1000).readTimeOut(30 * 1000).writeTimeOut(30 * 1000)
                .execute(new com.sobot.network.http.callback.FileCallBack(targetFile.getAbsolutePath()) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // No log line or stack trace here, unlike the string requests; the code is
                        // -1 as elsewhere.
                        callback.onError(e, call.toString(), -1);
                    }

                    @Override
                    public void onResponse(File response) {
                        callback.onResponse(response);
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // The library's float progress is multiplied by 100 and truncated by the
                        // cast, so 0.456 reaches the caller as 45 and 0.999 as 99; total is not
                        // passed on.
                        callback.inProgress((int) (progress * 100));
                    }
                });
    }

    /**
     * Caller-side callback for download: onError gets the exception, the failed Call's text and
     * -1; onResponse gets the written file; inProgress gets the scaled progress.
     */
    public interface FileCallBack {
        void onError(Exception e, String errorMsg, int code);

        void onResponse(File response);

        void inProgress(int progress);

    }

    /**
     * Caller-side callback for the string requests: onResponse receives the raw response body, and
     * onError the exception, the failed Call's text and -1.
     */
    public interface StringCallBack {
        void onError(Exception e, String errorMsg, int code);

        void onResponse(String data);

        void inProgress(int progress);

    }

    /**
     * Builds an org.json JSONObject from the map and returns its text, for example {"page":1} for
     * a map holding page mapped to 1.
     */
    public static String map2Json(Map<String, Object> params) {
        // Null and empty maps both fall through to the empty string, not "{}".
        if (params != null && params.size() > 0) {
            JSONObject jsonObject = new JSONObject(params);
            return jsonObject.toString();
        }
        return "";
    }
}
