/*
 * Drives one Janus gateway session over a WebSocket. connect opens the socket, and its opening
 * creates a session or, after a reopen, claims the old one; attachPlugin adds the handle that
 * register, accept, update, hangup and trickle messages target. Every outgoing message gets a UUID
 * transaction id, and create, attach and claim also leave a Transaction in a map to match their
 * answer. Answers set the volatile session and handle ids, while timeout, detach and disconnect
 * clear them. A main-thread keepalive loop runs while a session exists, and parsed messages become
 * JanusCallback calls posted to the main thread.
 */
package com.sobot.callbase.janus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sobot.callbase.websocket.SobotWebSocketManager;
import com.sobot.callbase.websocket.WebSocketHandler;
import com.sobot.callbase.websocket.WebSocketSetting;
import com.sobot.utils.SobotLogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.math.BigInteger;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Janus 客户端（WebSocket，janus.plugin.sip）
 * The Janus gateway client over a WebSocket: one session with one SIP plugin handle. Requests go
 * out at once; answers and events reach the JanusCallback on the main thread.
 */
public class SobotJanusClient {
    private static final String TAG = "SobotJanusClient ";
    private static final String JANUS_PROTOCOL = "janus-protocol";
    /**
     * Janus drops a session that hears nothing for 60 s.
     */
    private static final long KEEP_ALIVE_MS = 25000;

    /**
     * volatile so the double-checked creation in getInstance never hands out a partly built
     * object.
     */
    private static volatile SobotJanusClient instance;

    /**
     * Runs the keepalive loop and every JanusCallback call, so all of them happen on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Open requests by transaction id: what to do with their answer.
     */
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    private SobotWebSocketManager webSocket;
    private JanusCallback janusCallback;
    /**
     * null means no session or no handle yet; isConnected needs both. volatile because message
     * handling writes them while the keepalive loop and callers read them.
     */
    private volatile BigInteger sessionId;
    private volatile BigInteger handleId;

    private final Runnable keepAlive = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once sessionId becomes null: that run sends nothing and does
            // not reschedule.
            if (sessionId != null) {
                JSONObject msg = new JSONObject();
                put(msg, "janus", "keepalive");
                put(msg, "session_id", sessionId);
                // No Transaction, so the gateway's answer to a keepalive is not tracked.
                send(msg, null);
                mainHandler.postDelayed(this, KEEP_ALIVE_MS);
            }
        }
    };

    public static SobotJanusClient getInstance() {
        // Checked again under the lock so two threads racing here build only one instance.
        if (instance == null) {
            synchronized (SobotJanusClient.class) {
                if (instance == null) {
                    instance = new SobotJanusClient();
                }
            }
        }
        return instance;
    }

    public void setJanusCallback(JanusCallback janusCallback) {
        this.janusCallback = janusCallback;
    }

    /**
     * 连接是否可用：连接已打开，会话已建立，SIP 插件已挂载
     * True when the socket is open, the session exists and the SIP handle is attached.
     */
    public boolean isConnected() {
        return webSocket != null && webSocket.isConnected() && sessionId != null && handleId != null;
    }

    /**
     * Opens the socket and, once open, creates a session (isAutoRegister false). It becomes the
     * default socket, which is reopened on a network change; a reopened socket claims the session
     * it had.
     */
    public void connect(Context context, String uri) {
        // Closes any earlier socket so only one stays open.
        if (webSocket != null) {
            webSocket.disConnect();
        }
        // Cleared before opening so the new socket's first onConnected creates a fresh session
        // instead of claiming the old one; answers to old transactions no longer match.
        sessionId = null;
        handleId = null;
        transactions.clear();
        webSocket = new SobotWebSocketManager(new WebSocketSetting(uri, JANUS_PROTOCOL, true), new SobotWebSocketManager.SocketListener() {
            @Override
            public void onConnected() {
                SobotLogUtils.i(TAG + "connected " + uri);
                // sessionId is still set only when this same socket reopens after its session was
                // created, so the session is reclaimed rather than replaced.
                if (sessionId == null) {
                    createSession(false);
                } else {
                    claimSession();
                }
            }

            @Override
            public void onMessage(String text) {
                onJanusMessage(text);
            }

            @Override
            public void onDisconnected(Throwable error) {
                SobotLogUtils.e(TAG + "disconnected " + error);
            }
        });
        WebSocketHandler.setDefaultWebSocket(webSocket);
        webSocket.start();
    }

    /**
     * Closes the socket and forgets the session.
     */
    public void disConnect() {
        // Stopped first so no keepalive fires for a session being dropped.
        mainHandler.removeCallbacks(keepAlive);
        if (webSocket != null) {
            webSocket.disConnect();
            webSocket = null;
        }
        sessionId = null;
        handleId = null;
        transactions.clear();
    }

    /**
     * {"janus":"create"} → onCreateSession(sessionId, isAutoRegister)
     */
    public void createSession(boolean isAutoRegister) {
        JSONObject msg = new JSONObject();
        put(msg, "janus", "create");
        // The Transaction carries isAutoRegister until the success answer hands it to
        // onCreateSession.
        send(msg, new Transaction(Transaction.CREATE, isAutoRegister));
    }

    /**
     * {"janus":"attach"} → onAttached(sessionId, isAutoRegister)
     */
    public void attachPlugin(String pluginName, boolean isAutoRegister) {
        JSONObject msg = new JSONObject();
        put(msg, "janus", "attach");
        put(msg, "plugin", pluginName);
        // While sessionId is null the key is left out, since JSONObject.put with a null value
        // removes the key.
        put(msg, "session_id", sessionId);
        send(msg, new Transaction(Transaction.ATTACH, isAutoRegister));
    }

    /**
     * SIP 注册
     *
     * @param proxy    the SIP proxy the gateway registers through
     * @param username the SIP URI, "sip:ext@domain"
     * @param secret   the SIP password
     */
    public void register(String proxy, String username, String secret) {
        JSONObject body = new JSONObject();
        put(body, "request", "register");
        put(body, "username", username);
        put(body, "secret", secret);
        put(body, "proxy", proxy);
        // Sent without a Transaction: the plugin's outcome comes back as an event, not as a
        // matched success.
        sendPluginMessage(body, null);
    }

    /**
     * 取消 SIP 注册
     *
     * @param reason     logged only
     * @param disConnect close the socket once the request is out
     */
    public void unRegister(String reason, boolean disConnect) {
        SobotLogUtils.i(TAG + "unregister " + reason);
        JSONObject body = new JSONObject();
        put(body, "request", "unregister");
        // Sent before disConnect nulls the socket; in the other order, send would only log the
        // message as not sent.
        sendPluginMessage(body, null);
        if (disConnect) {
            disConnect();
        }
    }

    /**
     * 接听：{"request":"accept"} with the local answer
     */
    public void accept(SessionDescription answer) {
        JSONObject body = new JSONObject();
        put(body, "request", "accept");
        sendPluginMessage(body, answer);
    }

    /**
     * 更新媒体（ICE restart）：{"request":"update"} with a new offer
     */
    public void update(SessionDescription offer) {
        JSONObject body = new JSONObject();
        put(body, "request", "update");
        sendPluginMessage(body, offer);
    }

    /**
     * 挂断
     */
    public void hangUp() {
        JSONObject body = new JSONObject();
        put(body, "request", "hangup");
        sendPluginMessage(body, null);
    }

    public void trickleCandidate(IceCandidate iceCandidate) {
        JSONObject candidate = new JSONObject();
        // Maps WebRTC's candidate fields onto the names the gateway reads: sdpMid, sdpMLineIndex
        // and candidate.
        put(candidate, "sdpMid", iceCandidate.sdpMid);
        put(candidate, "sdpMLineIndex", iceCandidate.sdpMLineIndex);
        put(candidate, "candidate", iceCandidate.sdp);
        sendTrickle(candidate);
    }

    public void trickleCandidateComplete() {
        JSONObject candidate = new JSONObject();
        // A candidate of {"completed":true} tells the gateway that no more candidates follow.
        put(candidate, "completed", true);
        sendTrickle(candidate);
    }

    private void claimSession() {
        JSONObject msg = new JSONObject();
        put(msg, "janus", "claim");
        put(msg, "session_id", sessionId);
        // Tracked as CLAIM so a success calls onClaimSuccess and an error forgets the session.
        send(msg, new Transaction(Transaction.CLAIM, false));
    }

    private void sendTrickle(JSONObject candidate) {
        JSONObject msg = new JSONObject();
        put(msg, "janus", "trickle");
        put(msg, "session_id", sessionId);
        // Trickle and plugin messages name both the session and the SIP handle, so they depend on
        // attach having succeeded.
        put(msg, "handle_id", handleId);
        put(msg, "candidate", candidate);
        send(msg, null);
    }

    private void sendPluginMessage(JSONObject body, SessionDescription sdp) {
        JSONObject msg = new JSONObject();
        put(msg, "janus", "message");
        put(msg, "session_id", sessionId);
        put(msg, "handle_id", handleId);
        put(msg, "body", body);
        if (sdp != null) {
            JSONObject jsep = new JSONObject();
            // canonicalForm gives the lowercase SDP type, e.g. "offer" from update and "answer"
            // from accept.
            put(jsep, "type", sdp.type.canonicalForm());
            put(jsep, "sdp", sdp.description);
            put(msg, "jsep", jsep);
        }
        send(msg, null);
    }

    private void send(JSONObject msg, Transaction transaction) {
        // A fresh random id per message keeps answers to different requests apart.
        String id = UUID.randomUUID().toString();
        put(msg, "transaction", id);
        if (transaction != null) {
            // Registered before sending so an answer handled right after the send still finds its
            // entry.
            transactions.put(id, transaction);
        }
        // Read once so the null check and the send use the same socket even if disConnect clears
        // the field meanwhile.
        SobotWebSocketManager socket = webSocket;
        if (socket == null || !socket.send(msg.toString())) {
            // Nothing answers an unsent message, so its entry is dropped; the failure is only
            // logged and no callback follows.
            transactions.remove(id);
            SobotLogUtils.e(TAG + "not sent, socket closed: " + msg);
        }
    }

    private void onJanusMessage(String text) {
        JSONObject msg;
        try {
            // Text that is not JSON is logged and dropped.
            msg = new JSONObject(text);
        } catch (JSONException e) {
            SobotLogUtils.e(TAG + "not JSON: " + text);
            return;
        }
        String janus = msg.optString("janus");
        // Looked up but not removed: only success and error end a transaction, and other kinds
        // such as ack leave it in the map.
        Transaction transaction = msg.has("transaction") ? transactions.get(msg.optString("transaction")) : null;
        switch (janus) {
            case "success":
                // A success with no known transaction, such as one sent before connect cleared the
                // map, is ignored; a known one is removed first so it is handled once.
                if (transaction != null) {
                    transactions.remove(msg.optString("transaction"));
                    onSuccess(transaction, msg);
                }
                break;
            case "error":
                if (transaction != null) {
                    transactions.remove(msg.optString("transaction"));
                }
                JSONObject error = msg.optJSONObject("error");
                // An error without an error object reports code 0 and an empty reason.
                int code = error != null ? error.optInt("code") : 0;
                String reason = error != null ? error.optString("reason") : "";
                // Only a failed claim forgets the ids; other errors leave the session as it is.
                if (transaction != null && transaction.type == Transaction.CLAIM) {
                    // The gateway no longer knows the session: it is gone.
                    sessionId = null;
                    handleId = null;
                }
                // Every error reaches onError, matched or not.
                post(callback -> callback.onError(code, reason));
                break;
            case "event":
                JSONObject plugindata = msg.optJSONObject("plugindata");
                // Events without plugin data carry nothing for the callback and are dropped.
                if (plugindata == null) {
                    break;
                }
                JSONObject data = plugindata.optJSONObject("data");
                if (data == null) {
                    break;
                }
                // Runs before posting, so the callback already sees call_info lifted to the top.
                liftCallInfo(data);
                JSONObject jsep = msg.optJSONObject("jsep");
                // sender is the handle the event came from.
                BigInteger sender = bigInteger(msg, "sender");
                BigInteger session = bigInteger(msg, "session_id");
                post(callback -> callback.onMessage(session, sender, data, jsep));
                break;
            case "trickle":
                JSONObject candidate = msg.optJSONObject("candidate");
                if (candidate != null) {
                    BigInteger trickleSender = bigInteger(msg, "sender");
                    post(callback -> callback.onIceCandidate(trickleSender, candidate));
                }
                break;
            case "hangup":
                post(JanusCallback::onHangup);
                break;
            case "detached":
                BigInteger detached = bigInteger(msg, "sender");
                // equals also rejects a null handleId, so only the detach of this client's own
                // handle clears it; other detaches are still reported.
                if (detached != null && detached.equals(handleId)) {
                    handleId = null;
                }
                post(callback -> callback.onDetached(detached));
                break;
            case "timeout":
                // Kept before clearing so onDestroySession can name the session that timed out.
                BigInteger timedOut = sessionId;
                sessionId = null;
                handleId = null;
                // With sessionId null the loop would stop on its own; removing it now saves one
                // empty run.
                mainHandler.removeCallbacks(keepAlive);
                post(callback -> callback.onDestroySession(timedOut));
                break;
            default:
                // ack, webrtcup, media, slowlink: nothing to do
                break;
        }
    }

    private void onSuccess(Transaction transaction, JSONObject msg) {
        JSONObject data = msg.optJSONObject("data");
        switch (transaction.type) {
            case Transaction.CREATE:
                // A new session restarts the keepalive loop. The old timer is removed first so
                // repeated creates never run two loops, and the first keepalive goes out 25 s
                // later.
                sessionId = bigInteger(data, "id");
                mainHandler.removeCallbacks(keepAlive);
                mainHandler.postDelayed(keepAlive, KEEP_ALIVE_MS);
                // Copied into a local so the posted lambda reports this session even if sessionId
                // changes before it runs.
                BigInteger session = sessionId;
                post(callback -> callback.onCreateSession(session, transaction.isAutoRegister));
                break;
            case Transaction.ATTACH:
                // The handle id that later plugin and trickle messages use.
                handleId = bigInteger(data, "id");
                BigInteger attachedSession = sessionId;
                post(callback -> callback.onAttached(attachedSession, transaction.isAutoRegister));
                break;
            case Transaction.CLAIM:
                post(JanusCallback::onClaimSuccess);
                break;
            default:
                break;
        }
    }

    /**
     * The service reads "call_info" at the top of the plugin data; the SIP plugin reports the
     * Call-Info header among the result's headers, when it reports headers.
     */
    private static void liftCallInfo(JSONObject data) {
        JSONObject result = data.optJSONObject("result");
        // Leaves data alone when call_info is already there, when there is no result, or when the
        // result is not an incoming call. For example, result
        // {"event":"incomingcall","headers":{"Call-Info":"x"}} adds "call_info":"x" to data, and a
        // missing Call-Info header adds nothing.
        if (data.has("call_info") || result == null || !"incomingcall".equals(result.optString("event"))) {
            return;
        }
        JSONObject headers = result.optJSONObject("headers");
        if (headers != null && headers.has("Call-Info")) {
            put(data, "call_info", headers.optString("Call-Info"));
        }
    }

    private void post(CallbackAction action) {
        mainHandler.post(() -> {
            // The callback is read when the task runs, so one set or cleared after posting is the
            // one used; with none set, the message is dropped.
            JanusCallback callback = janusCallback;
            if (callback != null) {
                action.run(callback);
            }
        });
    }

    /**
     * Ids are read as text and parsed, so any digit string fits. A null object, a missing key or
     * text that is not an integer gives null.
     */
    private static BigInteger bigInteger(JSONObject obj, String key) {
        if (obj == null || !obj.has(key)) {
            return null;
        }
        try {
            return new BigInteger(obj.optString(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void put(JSONObject obj, String key, Object value) {
        try {
            // A JSONException here is swallowed.
            obj.put(key, value);
        } catch (JSONException e) {
            // keys are never null
        }
    }

    private interface CallbackAction {
        void run(JanusCallback callback);
    }

    /**
     * Kind of a pending request plus the isAutoRegister flag to pass back with its answer.
     */
    private static class Transaction {
        static final int CREATE = 0;
        static final int ATTACH = 1;
        static final int CLAIM = 2;
        final int type;
        final boolean isAutoRegister;

        Transaction(int type, boolean isAutoRegister) {
            this.type = type;
            this.isAutoRegister = isAutoRegister;
        }
    }

    /**
     * Janus 事件回调（主线程）
     * What the gateway answers and reports, delivered on the main thread.
     */
    public interface JanusCallback {
        void onCreateSession(BigInteger sessionId, boolean isAutoRegister);

        void onAttached(BigInteger sessionId, boolean isAutoRegister);

        void onSubscribeAttached(BigInteger sessionId, BigInteger handleId);

        void onDetached(BigInteger handleId);

        void onHangup();

        void onDestroySession(BigInteger sessionId);

        /**
         * @param msg  the plugin's data ("sip":"event", "result":{…})
         * @param jsep the SDP that came with it, null when none
         */
        void onMessage(BigInteger sessionId, BigInteger handleId, JSONObject msg, JSONObject jsep);

        void onIceCandidate(BigInteger handleId, JSONObject candidate);

        void onError(int errorCode, String errorMsg);

        void onClaimSuccess();
    }
}
