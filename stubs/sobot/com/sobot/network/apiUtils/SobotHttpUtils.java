// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers, over OkHttp.
package com.sobot.network.apiUtils;

import android.app.Application;

import com.sobot.network.http.HttpBaseUtils;
import com.sobot.network.http.SobotOkHttpUtils;
import com.sobot.network.http.callback.StringCallback;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * Plain requests of the common (login) module: full URLs, the caller's headers only, callbacks
 * on the main thread. onError gets the failure's message and the HTTP status of a non-2xx answer
 * (-1 for transport failures).
 */
public class SobotHttpUtils {

    /**
     * Keeps the application context for the network module. Requests take full URLs, so the host
     * is not needed here.
     */
    public static void init(Application application, String host) {
        SobotHttpGlobalContext.init(application);
    }

    /** Form POST; timeout in ms for connect, read and write. */
    public static void doPost(Object tag, String url, long timeout, Map<String, ?> params, Map<String, String> headers, HttpBaseUtils.StringCallBack callBack) {
        execute(SobotOkHttpUtils.post().tag(tag).url(url).params(params).headers(headers).build(), timeout, callBack);
    }

    /** GET with params as query parameters and the client's default timeouts. */
    public static void doGet(Object tag, String url, Map<String, ?> params, Map<String, String> headers, HttpBaseUtils.StringCallBack callBack) {
        execute(SobotOkHttpUtils.get().tag(tag).url(url).params(params).headers(headers).build(), 0, callBack);
    }

    /** GET with params as query parameters; timeout in ms. */
    public static void doGet(Object tag, String url, long timeout, Map<String, ?> params, Map<String, String> headers, HttpBaseUtils.StringCallBack callBack) {
        execute(SobotOkHttpUtils.get().tag(tag).url(url).params(params).headers(headers).build(), timeout, callBack);
    }

    /** POST of the params as one JSON object (application/json; charset=utf-8). */
    public static void doPostByJsonString(Object tag, String url, Map<String, ?> params, Map<String, String> headers, HttpBaseUtils.StringCallBack callBack) {
        String json = params == null ? "{}" : new JSONObject(params).toString();
        execute(SobotOkHttpUtils.postString().tag(tag).url(url).headers(headers)
                .mediaType(MediaType.get("application/json; charset=utf-8")).content(json).build(), 0, callBack);
    }

    private static void execute(SobotOkHttpUtils.RequestCall call, long timeout, final HttpBaseUtils.StringCallBack callBack) {
        if (timeout > 0) {
            call.connTimeOut(timeout).readTimeOut(timeout).writeTimeOut(timeout);
        }
        call.execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                if (callBack != null) {
                    callBack.onResponse(response);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (callBack != null) {
                    int code = e instanceof SobotOkHttpUtils.HttpStatusException ? ((SobotOkHttpUtils.HttpStatusException) e).getCode() : -1;
                    callBack.onError(e, e.getMessage() != null ? e.getMessage() : e.toString(), code);
                }
            }
        });
    }
}
