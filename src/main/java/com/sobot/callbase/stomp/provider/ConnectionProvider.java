package com.sobot.callbase.stomp.provider;

import com.sobot.callbase.stomp.dto.LifecycleEvent;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * 连接通道
 * The socket under the STOMP client.
 */
public interface ConnectionProvider {

    /**
     * The text frames received. Subscribing opens the socket.
     */
    Observable<String> messages();

    /**
     * Sends a text frame; fails when the socket is not open.
     */
    Completable send(String stompMessage);

    /**
     * OPENED, CLOSED and ERROR events of the socket.
     */
    Observable<LifecycleEvent> lifecycle();

    /**
     * Closes the socket (nothing happens when none is open).
     */
    Completable disconnect();
}
