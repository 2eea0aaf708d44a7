/*
 * Kind of active network passed to observers on connect.
 */
package com.sobot.callbase.websocket.netchange;

/**
 * 网络类型
 */
public enum NetworkType {
    WIFI, MOBILE, OTHER
}
