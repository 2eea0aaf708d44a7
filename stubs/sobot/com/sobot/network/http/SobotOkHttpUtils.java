// Stand-in for an outside library (the call-centre SDK's network module, not served by any
// registry): only the members the project calls, written from those callers, over OkHttp.
package com.sobot.network.http;

import android.os.Handler;
import android.os.Looper;

import com.sobot.network.http.callback.FileCallBack;
import com.sobot.network.http.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Request builders over one shared OkHttpClient:
 * {@code SobotOkHttpUtils.post().tag(t).url(u).params(m).addHeader(k, v).build().readTimeOut(ms).execute(cb)}.
 * <ul>
 * <li>get(): params become query parameters; post(): params become a form body;
 * put()/patch(): requestBody(String) with mediaType (JSON UTF-8 when none is given);
 * postString(): content(String) with mediaType (plain text UTF-8 when none is given).</li>
 * <li>Null param and header values are left out; a header set twice keeps the last value.</li>
 * <li>Every callback runs on the main thread. A non-2xx answer is an error
 * ({@link HttpStatusException}). Calls cancelled through {@link #cancelTag(Object)} report
 * nothing.</li>
 * </ul>
 */
public class SobotOkHttpUtils {

    private static volatile SobotOkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Handler mainHandler;

    private SobotOkHttpUtils() {
        okHttpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static SobotOkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (SobotOkHttpUtils.class) {
                if (instance == null) {
                    instance = new SobotOkHttpUtils();
                }
            }
        }
        return instance;
    }

    public static RequestBuilder get() {
        return new RequestBuilder("GET");
    }

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }

    public static RequestBuilder put() {
        return new RequestBuilder("PUT");
    }

    public static RequestBuilder patch() {
        return new RequestBuilder("PATCH");
    }

    public static RequestBuilder postString() {
        return new RequestBuilder("POST_STRING");
    }

    /**
     * Cancels every queued or running call whose tag equals the given one; they report nothing.
     */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        cancel(okHttpClient.dispatcher().queuedCalls(), tag);
        cancel(okHttpClient.dispatcher().runningCalls(), tag);
    }

    private static void cancel(List<Call> calls, Object tag) {
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void runOnMain(final Call call, final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * The server answered with a status outside 200-299; the message carries the body.
     */
    public static class HttpStatusException extends IOException {
        private final int code;

        public HttpStatusException(int code, String body) {
            super("HTTP " + code + (body == null || body.isEmpty() ? "" : ": " + body));
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static class RequestBuilder {
        private final String method;
        private Object tag;
        private String url;
        private Map<String, ?> params;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String content;
        private MediaType mediaType;

        RequestBuilder(String method) {
            this.method = method;
        }

        public RequestBuilder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder params(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            if (name != null && value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public RequestBuilder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    addHeader(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        /** Body of put()/patch(). */
        public RequestBuilder requestBody(String body) {
            this.content = body;
            return this;
        }

        /** Body of postString(). */
        public RequestBuilder content(String content) {
            this.content = content;
            return this;
        }

        public RequestBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }

        Request toRequest() {
            HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
            if (httpUrl == null) {
                throw new IllegalArgumentException("invalid url: " + url);
            }
            Request.Builder builder = new Request.Builder();
            Headers.Builder hb = new Headers.Builder();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                hb.addUnsafeNonAscii(e.getKey(), e.getValue());
            }
            builder.headers(hb.build());
            if (tag != null) {
                builder.tag(Object.class, tag);
            }
            String body = content == null ? "" : content;
            switch (method) {
                case "GET": {
                    HttpUrl.Builder ub = httpUrl.newBuilder();
                    if (params != null) {
                        for (Map.Entry<String, ?> e : params.entrySet()) {
                            if (e.getKey() != null && e.getValue() != null) {
                                ub.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                            }
                        }
                    }
                    return builder.url(ub.build()).get().build();
                }
                case "POST": {
                    FormBody.Builder fb = new FormBody.Builder();
                    if (params != null) {
                        for (Map.Entry<String, ?> e : params.entrySet()) {
                            if (e.getKey() != null && e.getValue() != null) {
                                fb.add(e.getKey(), String.valueOf(e.getValue()));
                            }
                        }
                    }
                    return builder.url(httpUrl).post(fb.build()).build();
                }
                case "POST_STRING": {
                    MediaType type = mediaType != null ? mediaType : MediaType.get("text/plain; charset=utf-8");
                    return builder.url(httpUrl).post(RequestBody.create(body, type)).build();
                }
                default: {
                    MediaType type = mediaType != null ? mediaType : MediaType.get("application/json; charset=utf-8");
                    return builder.url(httpUrl).method(method, RequestBody.create(body, type)).build();
                }
            }
        }
    }

    public static class RequestCall {
        private final RequestBuilder builder;
        private long readTimeOut;
        private long writeTimeOut;
        private long connTimeOut;

        RequestCall(RequestBuilder builder) {
            this.builder = builder;
        }

        public RequestCall readTimeOut(long ms) {
            this.readTimeOut = ms;
            return this;
        }

        public RequestCall writeTimeOut(long ms) {
            this.writeTimeOut = ms;
            return this;
        }

        public RequestCall connTimeOut(long ms) {
            this.connTimeOut = ms;
            return this;
        }

        private Call newCall() {
            OkHttpClient client = getInstance().okHttpClient;
            if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
                OkHttpClient.Builder cb = client.newBuilder();
                if (readTimeOut > 0) {
                    cb.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
                }
                if (writeTimeOut > 0) {
                    cb.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
                }
                if (connTimeOut > 0) {
                    cb.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
                }
                client = cb.build();
            }
            return client.newCall(builder.toRequest());
        }

        public void execute(final StringCallback callback) {
            final SobotOkHttpUtils utils = getInstance();
            newCall().enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    utils.runOnMain(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    final String text;
                    final int code = response.code();
                    try (ResponseBody body = response.body()) {
                        text = body == null ? "" : body.string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    utils.runOnMain(call, new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 200 && code < 300) {
                                callback.onResponse(text);
                            } else {
                                callback.onError(call, new HttpStatusException(code, text));
                            }
                        }
                    });
                }
            });
        }

        public void execute(final FileCallBack callback) {
            final SobotOkHttpUtils utils = getInstance();
            newCall().enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    utils.runOnMain(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful() || body == null) {
                            throw new HttpStatusException(response.code(), body == null ? "" : body.string());
                        }
                        final File file = targetFile(callback.getDestPath(), call.request().url());
                        final long total = body.contentLength();
                        long sum = 0;
                        int lastPercent = -1;
                        byte[] buf = new byte[8192];
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                            int len;
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                                sum += len;
                                if (total > 0) {
                                    final float progress = sum * 1.0f / total;
                                    int percent = (int) (progress * 100);
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        utils.runOnMain(call, new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.inProgress(progress, total);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        utils.runOnMain(call, new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(file);
                            }
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    }
                }
            });
        }

        private static File targetFile(String destPath, HttpUrl url) throws IOException {
            File dest = new File(destPath);
            File file = dest;
            if (dest.isDirectory()) {
                List<String> segments = url.pathSegments();
                String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
                file = new File(dest, name.isEmpty() ? "download" : name);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            return file;
        }
    }
}
