package com.sobot.callbase.websocket.netchange;

/**
 * 网络状态变化
 * Told when the device gets or loses a network.
 */
public interface NetStateChangeObserver {
    void onNetConnected(NetworkType type);

    void onNetDisconnected();
}
