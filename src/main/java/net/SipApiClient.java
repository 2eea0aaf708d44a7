/*
 * Single shared OkHttp client behind four calls: three lookups and one log upload. Each public
 * method builds its URL through url(), which reports an unparsable address through fail and
 * returns null so the caller stops, then hands the request to send with an Envelope that pulls the
 * data field out of a successful reply and passes it on. send runs the call asynchronously and
 * turns network errors, non-2xx statuses, a nonzero code and malformed JSON into one fail call.
 */
package net;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger;

/**
 * Voxline 账号服务的 HTTP 接口。应答为 {"code":0,"msg":"...","data":...}，code 0 为成功。
 * 回调在 OkHttp 的线程上执行。
 */
public class SipApiClient {
    private static final SipApiClient instance = new SipApiClient();
    /**
     * Timeouts are 10 s to connect and 20 s per read; the client is built once and reused for
     * every request.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static SipApiClient getInstance() {
        return instance;
    }

    /** 账号（loginName 中 @ 之后的部分）对应的域名，作为后续请求的 token */
    public void getSipDomain(String account, final ResultCallback<String> callback) {
        HttpUrl url = url(ApiConstants.SIP_DOMAIN, callback);
        if (url == null) {
            return;
        }
        // addQueryParameter encodes the value, so the account can be passed raw.
        send(new Request.Builder().url(url.newBuilder().addQueryParameter("account", account).build()).build(),
                callback, new Envelope() {
                    @Override
                    public void onData(JSONObject body) throws JSONException {
                        // getString throws if data is absent, which send reports as an invalid
                        // reply.
                        callback.onServerInfo(body.getString("data"));
                    }
                });
    }

    /** 登录：sipNo, sipPassword, pbx, standbyPbxExIp */
    public void login(String loginName, String password, String token, final ResultCallback<Map<String, String>> callback) {
        HttpUrl url = url(ApiConstants.SIP_LOGIN, callback);
        if (url == null) {
            return;
        }
        RequestBody form = new FormBody.Builder()
                .add("loginName", loginName)
                .add("password", password)
                .add("token", token)
                .build();
        send(new Request.Builder().url(url).post(form).build(), callback, new Envelope() {
            @Override
            public void onData(JSONObject body) throws JSONException {
                // data must be a JSON object; its fields are flattened to strings by toMap.
                callback.onServerInfo(toMap(body.getJSONObject("data")));
            }
        });
    }

    /** 服务号的呼入服务器：pbxSipServer, pbxStandbySipServer */
    public void getInboundServers(String serviceNumber, String token, final ResultCallback<Map<String, String>> callback) {
        HttpUrl url = url(ApiConstants.INBOUND_SERVERS, callback);
        if (url == null) {
            return;
        }
        send(new Request.Builder().url(url.newBuilder()
                        .addQueryParameter("serviceNumber", serviceNumber)
                        .addQueryParameter("token", token).build()).build(),
                callback, new Envelope() {
                    @Override
                    public void onData(JSONObject body) throws JSONException {
                        callback.onServerInfo(toMap(body.getJSONObject("data")));
                    }
                });
    }

    /** 上传文件（multipart 字段 file），成功时返回服务端保存的文件名 */
    public void sendFile(String path, String fileName, final ResultCallback<String> callback) {
        File file = new File(path);
        // Reported straight to onFailure, bypassing fail, so this case is neither logged nor sent
        // to onLookupFailed.
        if (!file.isFile()) {
            callback.onFailure("文件不存在: " + path);
            return;
        }
        HttpUrl url = url(ApiConstants.UPLOAD_LOG, callback);
        if (url == null) {
            return;
        }
        RequestBody multipart = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(file, MediaType.get("text/plain; charset=utf-8")))
                .build();
        send(new Request.Builder().url(url).post(multipart).build(), callback, new Envelope() {
            @Override
            public void onData(JSONObject body) throws JSONException {
                callback.onSuccess(body.getString("data"));
            }
        });
    }

    private interface Envelope {
        void onData(JSONObject body) throws JSONException;
    }

    private static HttpUrl url(String path, ResultCallback<?> callback) {
        // HttpUrl.parse returns null for anything without an http or https scheme, e.g. a base URL
        // lacking its scheme.
        HttpUrl url = HttpUrl.parse(ApiConstants.url(path));
        if (url == null) {
            fail(callback, "接口地址无效: " + ApiConstants.url(path));
        }
        return url;
    }

    private void send(Request request, final ResultCallback<?> callback, final Envelope envelope) {
        // enqueue returns at once; every callback below runs on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, "网络请求失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return.
                try (ResponseBody body = response.body()) {
                    // An empty or non-JSON body makes the JSONObject constructor throw, which
                    // lands in the invalid-reply branch with the HTTP status.
                    JSONObject json = new JSONObject(body == null ? "" : body.string());
                    // Example: HTTP 200 with {code:1,msg:"x"} fails with x; HTTP 404 with {} fails
                    // with HTTP 404; a missing code counts as -1, not success.
                    if (!response.isSuccessful() || json.optInt("code", -1) != 0) {
                        fail(callback, json.optString("msg", "HTTP " + response.code()));
                        return;
                    }
                    envelope.onData(json);
                } catch (IOException | JSONException e) {
                    fail(callback, "应答无效: HTTP " + response.code());
                }
            }
        });
    }

    /** 查询失败走 onLookupFailed，上传失败走 onFailure（调用方只覆写其中一个） */
    private static void fail(ResultCallback<?> callback, String error) {
        Logger.getInstance().error(error);
        // Both hooks fire; since they default to no-ops, a caller that overrides both gets the
        // same error twice.
        callback.onLookupFailed(error);
        callback.onFailure(error);
    }

    private static Map<String, String> toMap(JSONObject data) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // JSON null becomes an empty string and other values their string form, e.g. 5060
            // becomes "5060"; the HashMap keeps no key order.
            map.put(key, data.isNull(key) ? "" : data.optString(key));
        }
        return map;
    }
}
