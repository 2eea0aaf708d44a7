package com.sobot.callbase.stomp;

import com.sobot.callbase.stomp.dto.StompMessage;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * STOMP 心跳
 * STOMP heart-beating: agrees the intervals from the CONNECTED frame, sends the client's beats and
 * reports a server that stays silent for more than three of its intervals.
 */
public class HeartBeatTask {
    private static final String HEARTBEAT = "\n";
    private static final int SERVER_BEAT_TOLERANCE = 3;

    private final SendCallback sendCallback;
    private final FailedListener failedListener;

    private int serverHeartbeat = 0;
    private int clientHeartbeat = 0;
    private volatile long lastServerHeartBeat = 0;

    private Disposable clientSendHeartBeatTask;
    private volatile boolean clientBeatStopped = false;
    private Disposable serverCheckHeartBeatTask;

    public HeartBeatTask(SendCallback sendCallback, FailedListener failedListener) {
        this.sendCallback = sendCallback;
        this.failedListener = failedListener;
    }

    public void setServerHeartbeat(int serverHeartbeat) {
        this.serverHeartbeat = serverHeartbeat;
    }

    public void setClientHeartbeat(int clientHeartbeat) {
        this.clientHeartbeat = clientHeartbeat;
    }

    public int getServerHeartbeat() {
        return serverHeartbeat;
    }

    public int getClientHeartbeat() {
        return clientHeartbeat;
    }

    /**
     * Looks at every received frame: a CONNECTED frame starts the beats, any frame counts as a sign
     * of life from the server.
     *
     * @return false for a heart-beat (nothing to pass on), true for any other frame
     */
    public boolean consumeHeartBeat(StompMessage message) {
        if ("CONNECTED".equals(message.getStompCommand())) {
            heartBeatHandshake(message.findHeader("heart-beat"));
        } else if (StompMessage.UNKNOWN.equals(message.getStompCommand())
                && message.getPayload() != null && message.getPayload().trim().isEmpty()) {
            abortServerHeartBeatCheck();
            return false;
        }
        abortServerHeartBeatCheck();
        return true;
    }

    public synchronized void shutdown() {
        clientBeatStopped = true;
        if (clientSendHeartBeatTask != null) {
            clientSendHeartBeatTask.dispose();
        }
        if (serverCheckHeartBeatTask != null) {
            serverCheckHeartBeatTask.dispose();
        }
        lastServerHeartBeat = 0;
    }

    /**
     * heart-beat "sx,sy" of the server: it sends every sx ms and wants a beat every sy ms; each
     * side uses the larger of the two wishes, 0 switches a direction off.
     */
    private void heartBeatHandshake(String heartBeatHeader) {
        if (heartBeatHeader == null) {
            return;
        }
        String[] heartbeats = heartBeatHeader.split(",");
        if (heartbeats.length != 2) {
            return;
        }
        int serverHeartbeatNew;
        int clientHeartbeatNew;
        try {
            serverHeartbeatNew = Integer.parseInt(heartbeats[0].trim());
            clientHeartbeatNew = Integer.parseInt(heartbeats[1].trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (clientHeartbeat > 0 && clientHeartbeatNew > 0) {
            clientHeartbeat = Math.max(clientHeartbeat, clientHeartbeatNew);
        } else {
            clientHeartbeat = 0;
        }
        if (serverHeartbeat > 0 && serverHeartbeatNew > 0) {
            serverHeartbeat = Math.max(serverHeartbeat, serverHeartbeatNew);
        } else {
            serverHeartbeat = 0;
        }
        if (clientHeartbeat > 0) {
            clientBeatStopped = false;
            scheduleClientHeartBeat();
        }
        if (serverHeartbeat > 0) {
            lastServerHeartBeat = System.currentTimeMillis();
            scheduleServerHeartBeatCheck();
        }
    }

    private synchronized void scheduleClientHeartBeat() {
        if (clientBeatStopped) {
            return;
        }
        if (clientSendHeartBeatTask != null) {
            clientSendHeartBeatTask.dispose();
        }
        clientSendHeartBeatTask = Completable.timer(clientHeartbeat, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(() -> {
                    sendCallback.send(HEARTBEAT);
                    scheduleClientHeartBeat();
                });
    }

    private void scheduleServerHeartBeatCheck() {
        if (serverCheckHeartBeatTask != null) {
            serverCheckHeartBeatTask.dispose();
        }
        serverCheckHeartBeatTask = Completable.timer(serverHeartbeat * SERVER_BEAT_TOLERANCE, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(this::checkServerHeartBeat);
    }

    private void checkServerHeartBeat() {
        if (serverHeartbeat > 0 && lastServerHeartBeat > 0) {
            long now = System.currentTimeMillis();
            if (now - lastServerHeartBeat > (long) serverHeartbeat * SERVER_BEAT_TOLERANCE) {
                failedListener.onFailed();
            }
            scheduleServerHeartBeatCheck();
        }
    }

    /**
     * A frame came: the server is alive.
     */
    private void abortServerHeartBeatCheck() {
        if (lastServerHeartBeat > 0) {
            lastServerHeartBeat = System.currentTimeMillis();
        }
    }

    public interface SendCallback {
        void send(String heartBeat);
    }

    public interface FailedListener {
        void onFailed();
    }
}
