// Stand-in for the pjsua2 Call (the native SIP library is served by no registry).
// Plain Java, no network, no sound. Callbacks run on the library's worker thread (see Endpoint),
// except the one hangup() gives.
// - Outgoing: makeCall(dst, prm) takes the lowest free call id (at most UaConfig maxCalls live
//   calls), records dst and the headers of prm's SipTxOption, is CALLING at once; then on the worker:
//   onCallState(1); 300 ms later (the far end answers) onCallState(4), onCallState(5) and
//   onCallMediaState with one AUDIO/ACTIVE media.
// - Incoming (see Account.incomingCall): new Call(account, callId) is INCOMING and reports
//   onCallState(2); answer(200) gives 4, 5 and the media; answer(603) (any code >= 300) gives 6.
// - While live (states 1..5) isActive() is true, getInfo().getRemoteUri() is dst (or the caller's
//   URI) and getTotalDuration().getSec() counts seconds from makeCall / arrival.
// - hangup(prm) reports onCallState(6) synchronously inside hangup(). After delete(), getInfo()
//   throws. sendDtmf and sendRequest only record.
// Test hooks:
// - Call.remoteHangup(): the far end hangs up every live call: onCallState(6) on the worker.
// - Call.lastCall(): the call made or received last; on any call getDialedUri(),
//   getSentHeader(name), getSentDtmf() (all digits sent, in order) and getSentRequestMethod() (the
//   last sendRequest) tell what reached the call.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Call {
    private static final long ANSWER_DELAY_MS = 300;
    private static final Map<Integer, Call> liveCalls = new HashMap<>();
    private static final Map<Integer, String> arrivingCalls = new HashMap<>();
    private static Call lastCall;

    private final Account account;
    private final AudioMedia audioMedia = new AudioMedia();
    private int id = -1;
    private volatile int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private volatile boolean deleted;
    private volatile boolean mediaActive;
    private boolean incoming;
    private boolean answered;
    private String remoteUri;
    private String dialedUri;
    private long startMs;
    private long endMs;
    private final SipHeaderVector sentHeaders = new SipHeaderVector();
    private final StringBuilder sentDtmf = new StringBuilder();
    private String sentRequestMethod;

    public Call(Account acc) {
        this.account = acc;
    }

    public Call(Account acc, int callId) {
        this.account = acc;
        this.id = callId;
        String uri;
        synchronized (Call.class) {
            uri = arrivingCalls.remove(callId);
            if (uri != null) {
                liveCalls.put(callId, this);
                lastCall = this;
            }
        }
        if (uri != null) {
            incoming = true;
            remoteUri = uri;
            startMs = System.currentTimeMillis();
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            Endpoint.post(0, () -> report(pjsip_inv_state.PJSIP_INV_STATE_INCOMING));
        }
    }

    public static void remoteHangup() {
        ArrayList<Call> calls;
        synchronized (Call.class) {
            calls = new ArrayList<>(liveCalls.values());
        }
        for (Call call : calls) {
            Endpoint.post(0, () -> call.disconnect());
        }
    }

    public static synchronized Call lastCall() {
        return lastCall;
    }

    /** Takes a call id for a call arriving from remoteUri; -1 when all call slots are taken. */
    static synchronized int reserveIncoming(String remoteUri) {
        int callId = freeId();
        if (callId >= 0) {
            arrivingCalls.put(callId, remoteUri);
        }
        return callId;
    }

    private static int freeId() {
        if (liveCalls.size() + arrivingCalls.size() >= Endpoint.maxCalls()) {
            return -1;
        }
        int callId = 0;
        while (liveCalls.containsKey(callId) || arrivingCalls.containsKey(callId)) {
            callId++;
        }
        return callId;
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (deleted || state != pjsip_inv_state.PJSIP_INV_STATE_NULL) {
            throw new Exception("makeCall: call already made or deleted");
        }
        if (account == null || !account.isLive()) {
            throw new Exception("makeCall: account not created");
        }
        synchronized (Call.class) {
            int callId = freeId();
            if (callId < 0) {
                throw new Exception("makeCall: too many calls");
            }
            id = callId;
            liveCalls.put(callId, this);
            lastCall = this;
        }
        dialedUri = dstUri;
        remoteUri = dstUri;
        sentHeaders.addAll(prm.getTxOption().getHeaders());
        startMs = System.currentTimeMillis();
        state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
        Endpoint.post(0, () -> report(pjsip_inv_state.PJSIP_INV_STATE_CALLING));
        Endpoint.post(ANSWER_DELAY_MS, this::connect);
    }

    public void answer(CallOpParam prm) throws Exception {
        if (deleted || !incoming || answered || state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
            throw new Exception("answer: no incoming call waiting");
        }
        answered = true;
        if (prm.getStatusCode() >= 300) {
            Endpoint.post(0, this::disconnect);
        } else {
            Endpoint.post(0, this::connect);
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        if (!disconnect()) {
            throw new Exception("hangup: call not active");
        }
    }

    public void sendDtmf(CallSendDtmfParam prm) throws Exception {
        if (!isActive() || !mediaActive) {
            throw new Exception("sendDtmf: no active media");
        }
        sentDtmf.append(prm.getDigits());
    }

    public void sendRequest(CallSendRequestParam prm) throws Exception {
        if (!isActive()) {
            throw new Exception("sendRequest: call not active");
        }
        sentRequestMethod = prm.getMethod();
    }

    public CallInfo getInfo() throws Exception {
        if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
            throw new Exception("getInfo: invalid call");
        }
        CallMediaInfoVector media = new CallMediaInfoVector();
        if (mediaActive) {
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
        }
        long end = endMs != 0 ? endMs : System.currentTimeMillis();
        return new CallInfo(state, remoteUri, media, new TimeVal((int) ((end - startMs) / 1000)));
    }

    public AudioMedia getAudioMedia(int medIdx) throws Exception {
        if (!mediaActive || medIdx != 0) {
            throw new Exception("getAudioMedia: no active audio at index " + medIdx);
        }
        return audioMedia;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        int s = state;
        return !deleted && s != pjsip_inv_state.PJSIP_INV_STATE_NULL && s != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    /** Ends a live call without a callback, as the library does when the object goes away. */
    public void delete() {
        end();
        deleted = true;
    }

    public String getDialedUri() {
        return dialedUri;
    }

    public String getSentHeader(String name) {
        for (SipHeader header : sentHeaders) {
            if (header.getHName().equalsIgnoreCase(name)) {
                return header.getHValue();
            }
        }
        return null;
    }

    public String getSentDtmf() {
        return sentDtmf.toString();
    }

    public String getSentRequestMethod() {
        return sentRequestMethod;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    private void report(int expectedState) {
        if (!deleted && state == expectedState) {
            Endpoint.log("call " + id + " state " + expectedState);
            onCallState(new OnCallStateParam());
        }
    }

    /** Moves a live call to newState and reports it; false if the call ended meanwhile. */
    private boolean advance(int newState) {
        synchronized (this) {
            if (!isActive()) {
                return false;
            }
            state = newState;
            if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                mediaActive = true;
            }
        }
        report(newState);
        return true;
    }

    private void connect() {
        if (advance(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING)
                && advance(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) && isActive()) {
            onCallMediaState(new OnCallMediaStateParam());
        }
    }

    /** Ends a live call and reports state 6 on the calling thread; false if it was not live. */
    private boolean disconnect() {
        if (!end()) {
            return false;
        }
        report(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
        return true;
    }

    private boolean end() {
        synchronized (this) {
            if (!isActive()) {
                return false;
            }
            state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            mediaActive = false;
            endMs = System.currentTimeMillis();
        }
        synchronized (Call.class) {
            liveCalls.remove(id, this);
        }
        return true;
    }
}
