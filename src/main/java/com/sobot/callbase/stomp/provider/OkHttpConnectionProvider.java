/*
 * Implements the connection contract on a single OkHttp WebSocket. Subscribing to messages() opens
 * the socket and relays every text or binary frame as a string, while lifecycle() relays open,
 * close and failure as events. Both streams are PublishSubjects, so each subscriber sees only
 * items emitted after it subscribes. The current socket lives in a volatile field. Connecting sets
 * it, and disconnect, close and failure clear it, so send fails once the socket is gone and a
 * later subscription can connect again.
 */
package com.sobot.callbase.stomp.provider;

import com.sobot.callbase.stomp.dto.LifecycleEvent;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * OkHttp WebSocket 通道
 * The STOMP socket over an OkHttp WebSocket. Events come on OkHttp's socket thread.
 */
public class OkHttpConnectionProvider implements ConnectionProvider {
    private final String mUri;
    private final Map<String, String> mConnectHttpHeaders;
    private final OkHttpClient mOkHttpClient;

    private final PublishSubject<LifecycleEvent> lifecycleStream = PublishSubject.create();
    private final PublishSubject<String> messagesStream = PublishSubject.create();
    /**
     * Null means there is no socket; a non-null value blocks a second connect.
     */
    private volatile WebSocket openSocket;

    public OkHttpConnectionProvider(String uri, Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        mUri = uri;
        mConnectHttpHeaders = connectHttpHeaders;
        mOkHttpClient = okHttpClient;
    }

    @Override
    public Observable<String> messages() {
        // startWith runs the connect action first and subscribes to messagesStream only after that
        // action completes. If connecting throws, for example because a socket is already held,
        // the returned stream ends with that error.
        return messagesStream.startWith(Completable.fromAction(this::createWebSocketConnection).<String>toObservable());
    }

    @Override
    public Completable send(String stompMessage) {
        return Completable.fromAction(() -> {
            WebSocket socket = openSocket;
            // OkHttp's send returns false when it refuses the text, for example once the socket is
            // closing. Both that case and a missing socket fail the Completable with
            // IllegalStateException.
            if (socket == null || !socket.send(stompMessage)) {
                throw new IllegalStateException("Not connected");
            }
        });
    }

    @Override
    public Observable<LifecycleEvent> lifecycle() {
        return lifecycleStream;
    }

    @Override
    public Completable disconnect() {
        return Completable.fromAction(() -> {
            WebSocket socket = openSocket;
            // The field is cleared before closing so that send fails at once, and the later
            // onClosed no longer matches this socket but still emits CLOSED. 1000 is the
            // normal-closure code.
            openSocket = null;
            if (socket != null) {
                socket.close(1000, "");
            }
        });
    }

    private void createWebSocketConnection() {
        // A second subscription to messages() while a socket is held fails here.
        if (openSocket != null) {
            throw new IllegalStateException("Already have connection to web socket");
        }
        Request.Builder requestBuilder = new Request.Builder().url(mUri);
        if (mConnectHttpHeaders != null) {
            for (Map.Entry<String, String> header : mConnectHttpHeaders.entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
        // The socket is stored as soon as OkHttp creates it, before onOpen arrives, so a connect
        // still in progress already blocks another one.
        openSocket = mOkHttpClient.newWebSocket(requestBuilder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                messagesStream.onNext(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                messagesStream.onNext(bytes.utf8());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with the same code and reason, which completes the
                // closing handshake so that onClosed follows.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // The field is cleared only while it still holds this socket, so a newer socket
                // stored in the meantime is kept.
                if (openSocket == webSocket) {
                    openSocket = null;
                }
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (openSocket == webSocket) {
                    openSocket = null;
                }
                // The Throwable is wrapped because LifecycleEvent takes an Exception.
                lifecycleStream.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(t)));
            }
        });
    }
}
