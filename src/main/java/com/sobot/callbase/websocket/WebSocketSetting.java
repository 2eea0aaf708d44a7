package com.sobot.callbase.websocket;

/**
 * WebSocket 连接设置
 * Address, sub-protocol and reconnect policy of one WebSocket.
 */
public class WebSocketSetting {
    private final String connectUrl;
    private final String protocol;
    private final boolean reconnectWithNetworkChanged;

    /**
     * @param protocol the Sec-WebSocket-Protocol to ask for, null for none
     */
    public WebSocketSetting(String connectUrl, String protocol, boolean reconnectWithNetworkChanged) {
        this.connectUrl = connectUrl;
        this.protocol = protocol;
        this.reconnectWithNetworkChanged = reconnectWithNetworkChanged;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * 网络变化时是否重连
     */
    public boolean reconnectWithNetworkChanged() {
        return reconnectWithNetworkChanged;
    }
}
