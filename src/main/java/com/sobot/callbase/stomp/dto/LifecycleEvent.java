/*
 * Pairs a state type with an optional exception. OkHttpConnectionProvider emits OPENED, CLOSED and
 * ERROR, and attaches the cause to ERROR.
 */
package com.sobot.callbase.stomp.dto;

/**
 * 连接生命周期事件
 * A change of the socket's state.
 */
public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT
    }

    private final Type mType;
    /**
     * Null when the event is built with the one-argument constructor.
     */
    private Exception mException;

    public LifecycleEvent(Type type) {
        mType = type;
    }

    public LifecycleEvent(Type type, Exception exception) {
        mType = type;
        mException = exception;
    }

    public Type getType() {
        return mType;
    }

    public Exception getException() {
        return mException;
    }
}
