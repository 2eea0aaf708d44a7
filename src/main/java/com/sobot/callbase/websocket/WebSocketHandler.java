package com.sobot.callbase.websocket;

import java.util.Collections;
import java.util.Map;

/**
 * WebSocket 管理
 * Where the sockets to reopen after a network change are found: the default one (the Janus
 * socket) and, by name, any others (none in this app).
 */
public class WebSocketHandler {
    private static volatile SobotWebSocketManager defaultWebSocket;

    public static SobotWebSocketManager getDefault() {
        return defaultWebSocket;
    }

    public static void setDefaultWebSocket(SobotWebSocketManager manager) {
        defaultWebSocket = manager;
    }

    public static Map<String, SobotWebSocketManager> getAllWebSocket() {
        return Collections.emptyMap();
    }
}
