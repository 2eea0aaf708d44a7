package com.sobot.callbase.websocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 一个 WebSocket 连接（OkHttp）
 * One OkHttp WebSocket that can be reopened. Its listener hears only the socket opened last;
 * events of a replaced socket are dropped. Events come on OkHttp's socket thread.
 */
public class SobotWebSocketManager {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private final WebSocketSetting setting;
    private final SocketListener listener;
    private volatile WebSocket webSocket;
    private volatile boolean connected;

    public SobotWebSocketManager(WebSocketSetting setting, SocketListener listener) {
        this.setting = setting;
        this.listener = listener;
    }

    public WebSocketSetting getSetting() {
        return setting;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Opens the socket (a socket opened before is closed first, without telling the listener).
     */
    public synchronized void start() {
        closeSocket();
        Request.Builder builder = new Request.Builder().url(setting.getConnectUrl());
        if (setting.getProtocol() != null) {
            builder.header("Sec-WebSocket-Protocol", setting.getProtocol());
        }
        webSocket = CLIENT.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                if (socket == webSocket) {
                    connected = true;
                    listener.onConnected();
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                if (socket == webSocket) {
                    listener.onMessage(text);
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                lost(socket, null);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                lost(socket, t);
            }
        });
    }

    /**
     * 重连：关闭当前连接并重新打开
     */
    public void reconnect() {
        start();
    }

    /**
     * @return false when the socket is not open
     */
    public boolean send(String text) {
        WebSocket socket = webSocket;
        return connected && socket != null && socket.send(text);
    }

    /**
     * Closes the socket for good; the listener is not told.
     */
    public synchronized void disConnect() {
        closeSocket();
    }

    private void closeSocket() {
        WebSocket socket = webSocket;
        webSocket = null;
        connected = false;
        if (socket != null) {
            socket.close(1000, "");
        }
    }

    private void lost(WebSocket socket, Throwable t) {
        if (socket == webSocket) {
            webSocket = null;
            connected = false;
            listener.onDisconnected(t);
        }
    }

    public interface SocketListener {
        void onConnected();

        void onMessage(String text);

        /**
         * @param error the failure, null when the server closed the socket
         */
        void onDisconnected(Throwable error);
    }
}
