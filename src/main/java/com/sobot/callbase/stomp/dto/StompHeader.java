/*
 * Immutable key/value pair for one header. The boolean constructor stores "true" or "false"
 * through String.valueOf, and neither part is checked for null.
 */
package com.sobot.callbase.stomp.dto;

/**
 * STOMP 帧头
 * One header line of a STOMP frame.
 */
public class StompHeader {
    private final String mKey;
    private final String mValue;

    public StompHeader(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public StompHeader(String key, boolean value) {
        this(key, String.valueOf(value));
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
