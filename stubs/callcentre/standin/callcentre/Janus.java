/*
 * Stand-in, not a real media gateway: the Janus WebSocket side of the local call-centre stand-in.
 * Speaks the Janus JSON API with the SIP plugin only (create, attach, message register/unregister/
 * accept/decline/hangup/update, trickle, keepalive, claim, detach, destroy). Registration is
 * checked against the Store's extensions; no SIP is sent and no media flows: the SDP it offers is
 * a fixed audio description.
 */
package standin.callcentre;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static standin.callcentre.Store.str;

final class Janus {
    private final CallCentre cc;
    private final Store store;
    private final Map<Long, Session> sessions = new HashMap<>();
    /** Registered SIP handles by extension. */
    private final Map<String, Handle> registered = new HashMap<>();
    JsonObject lastRequest;

    Janus(CallCentre cc) {
        this.cc = cc;
        this.store = cc.store;
    }

    private static final class Session {
        final long id = id();
        Conn conn;
        final Map<Long, Handle> handles = new LinkedHashMap<>();
    }

    /** A SIP plugin handle: the agent's phone once registered. */
    static final class Handle {
        final long id = id();
        final Session session;
        String ext;
        String username;
        Store.Call call;

        Handle(Session session) {
            this.session = session;
        }
    }

    private static long id() {
        return ThreadLocalRandom.current().nextLong(1, 1L << 52);
    }

    WebSocketListener connection() {
        return new Conn();
    }

    private final class Conn extends WebSocketListener {
        WebSocket ws;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (store) {
                JsonObject m;
                try {
                    m = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(this, error(null, "", 455, "Invalid JSON"));
                    return;
                }
                lastRequest = m;
                handle(this, m);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone();
        }

        /** The socket's sessions end with it: their registrations and calls go too. */
        private void gone() {
            synchronized (store) {
                for (Session s : sessions.values().toArray(new Session[0])) {
                    if (s.conn == this) {
                        destroy(s);
                    }
                }
            }
        }
    }

    private void handle(Conn conn, JsonObject m) {
        String janus = str(m, "janus");
        String tx = str(m, "transaction");
        if (janus.equals("create")) {
            Session s = new Session();
            s.conn = conn;
            // A session here lives until destroy or until its socket closes; keepalives are only
            // acknowledged and never needed, unlike Janus, which by default times out sessions
            // that go quiet.
            sessions.put(s.id, s);
            send(conn, success(tx, s.id, null));
            return;
        }
        Session s = sessions.get(num(m, "session_id"));
        if (s == null) {
            send(conn, error(m, tx, 458, "No such session " + str(m, "session_id")));
            return;
        }
        switch (janus) {
            case "keepalive":
            case "trickle":
                send(conn, ack(s, tx));
                return;
            case "claim":
                s.conn = conn;
                send(conn, success(tx, null, s));
                return;
            case "destroy":
                destroy(s);
                send(conn, success(tx, null, s));
                return;
            case "attach":
                if (!"janus.plugin.sip".equals(str(m, "plugin"))) {
                    send(conn, error(m, tx, 460, "No such plugin " + str(m, "plugin")));
                    return;
                }
                Handle h = new Handle(s);
                s.handles.put(h.id, h);
                send(conn, success(tx, h.id, s));
                return;
            default:
                break;
        }
        Handle h = s.handles.get(num(m, "handle_id"));
        if (h == null) {
            send(conn, error(m, tx, 459, "No such handle " + str(m, "handle_id")));
            return;
        }
        if (janus.equals("detach")) {
            drop(h);
            s.handles.remove(h.id);
            send(conn, success(tx, null, s));
        } else if (janus.equals("message")) {
            send(conn, ack(s, tx));
            message(h, tx, m.has("body") ? m.getAsJsonObject("body") : new JsonObject());
        } else {
            send(conn, error(m, tx, 453, "Unknown request '" + janus + "'"));
        }
    }

    private void message(Handle h, String tx, JsonObject body) {
        String request = str(body, "request");
        switch (request) {
            case "register": {
                String username = str(body, "username");
                String ext = username.replaceFirst("^sips?:", "").replaceFirst("@.*$", "");
                JsonObject x = store.ext(ext);
                if (username.equals(h.username)) {
                    JsonObject d = sip(null);
                    d.addProperty("error_code", 445);
                    d.addProperty("error", "Already registered (" + username + ")");
                    event(h, tx, d, null);
                } else if (x == null || !str(x, "password").equals(str(body, "secret"))) {
                    JsonObject r = result("registration_failed");
                    r.addProperty("code", 403);
                    r.addProperty("reason", "Forbidden");
                    event(h, tx, sip(r), null);
                } else {
                    Handle old = registered.get(ext);
                    if (old != null && old != h) {
                        drop(old);
                    }
                    h.ext = ext;
                    h.username = username;
                    registered.put(ext, h);
                    // The reply jumps straight to registered, without the registering event that
                    // the real SIP plugin sends first while it waits for the SIP server.
                    JsonObject r = result("registered");
                    r.addProperty("username", username);
                    r.addProperty("register_sent", true);
                    event(h, tx, sip(r), null);
                }
                return;
            }
            case "unregister":
                if (h.ext == null) {
                    event(h, tx, sipError(447, "Not registered"), null);
                    return;
                }
                drop(h);
                event(h, tx, sip(result("unregistered")), null);
                return;
            case "accept":
                if (h.call == null) {
                    event(h, tx, sipError(447, "No incoming call to accept"), null);
                    return;
                }
                // Any SDP answer the client sends with accept is ignored here; the fixed offer
                // from ring is the only description this stub ever uses.
                event(h, tx, sip(result("accepted")), null);
                cc.stomp.agentAnswered(h.call);
                return;
            case "update":
                if (h.call == null) {
                    event(h, tx, sipError(447, "No call to update"), null);
                    return;
                }
                event(h, tx, sip(result("accepted")), jsep("answer"));
                return;
            case "decline":
            case "hangup":
                if (h.call == null) {
                    event(h, tx, sipError(447, "No call to hangup"), null);
                    return;
                }
                cc.stomp.release(h.call);
                return;
            default:
                event(h, tx, sipError(446, "Unknown request (" + request + ")"), null);
        }
    }

    /** The registered handle of the extension, or null. */
    Handle handleOf(String ext) {
        Handle h = registered.get(ext);
        return h != null && h.session.conn != null ? h : null;
    }

    /** Rings the phone with the call; an outbound call's leg carries answer-after=0. */
    void ring(Handle h, Store.Call call, boolean answerAfter0) {
        h.call = call;
        JsonObject r = result("incomingcall");
        r.addProperty("username", "sip:" + call.otherDN + "@127.0.0.1");
        r.addProperty("displayname", "\"" + call.otherDN + "\"");
        r.addProperty("callee", h.username);
        JsonObject d = sip(r);
        d.addProperty("call_id", call.callID);
        if (answerAfter0) {
            d.addProperty("call_info", "<sip:127.0.0.1>;answer-after=0");
        }
        event(h, null, d, jsep("offer"));
    }

    /** The call is over: the phone that carries it gets hangup. */
    void hangup(Store.Call call) {
        for (Handle h : registered.values()) {
            if (h.call == call) {
                h.call = null;
                JsonObject r = result("hangup");
                r.addProperty("code", 200);
                r.addProperty("reason", "Session Terminated");
                event(h, null, sip(r), null);
            }
        }
    }

    private void destroy(Session s) {
        for (Handle h : s.handles.values()) {
            drop(h);
        }
        sessions.remove(s.id);
    }

    /** Unregisters the handle; a call on it ends. */
    private void drop(Handle h) {
        if (h.call != null) {
            cc.stomp.release(h.call);
        }
        if (h.ext != null && registered.get(h.ext) == h) {
            registered.remove(h.ext);
        }
        h.ext = null;
        h.username = null;
    }

    /*============================================= messages ===========================================*/

    private void event(Handle h, String tx, JsonObject data, JsonObject jsep) {
        JsonObject e = new JsonObject();
        e.addProperty("janus", "event");
        e.addProperty("session_id", h.session.id);
        e.addProperty("sender", h.id);
        if (tx != null) {
            e.addProperty("transaction", tx);
        }
        JsonObject pd = new JsonObject();
        pd.addProperty("plugin", "janus.plugin.sip");
        pd.add("data", data);
        e.add("plugindata", pd);
        if (jsep != null) {
            e.add("jsep", jsep);
        }
        send(h.session.conn, e);
    }

    private static JsonObject sip(JsonObject result) {
        JsonObject d = new JsonObject();
        d.addProperty("sip", "event");
        if (result != null) {
            d.add("result", result);
        }
        return d;
    }

    private static JsonObject sipError(int code, String error) {
        JsonObject d = sip(null);
        d.addProperty("error_code", code);
        d.addProperty("error", error);
        return d;
    }

    private static JsonObject result(String event) {
        JsonObject r = new JsonObject();
        r.addProperty("event", event);
        return r;
    }

    private static JsonObject success(String tx, Long dataId, Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("janus", "success");
        o.addProperty("transaction", tx);
        if (s != null) {
            o.addProperty("session_id", s.id);
        }
        if (dataId != null) {
            JsonObject d = new JsonObject();
            d.addProperty("id", dataId);
            o.add("data", d);
        }
        return o;
    }

    private static JsonObject ack(Session s, String tx) {
        JsonObject o = new JsonObject();
        o.addProperty("janus", "ack");
        o.addProperty("session_id", s.id);
        o.addProperty("transaction", tx);
        return o;
    }

    private static JsonObject error(JsonObject m, String tx, int code, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("janus", "error");
        if (m != null && m.has("session_id")) {
            o.add("session_id", m.get("session_id"));
        }
        o.addProperty("transaction", tx);
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("reason", reason);
        o.add("error", e);
        return o;
    }

    /** A fixed audio-only description (no media is ever sent). */
    private static JsonObject jsep(String type) {
        long v = System.currentTimeMillis();
        String sdp = "v=0\r\n"
                + "o=- " + v + " 1 IN IP4 127.0.0.1\r\n"
                + "s=callcentre-standin\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE audio\r\n"
                + "a=msid-semantic: WMS janus\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111 0 8\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "a=sendrecv\r\n"
                + "a=mid:audio\r\n"
                + "a=rtcp-mux\r\n"
                + "a=ice-ufrag:stnd\r\n"
                + "a=ice-pwd:callcentrestandinicepwd0\r\n"
                + "a=ice-options:trickle\r\n"
                + "a=fingerprint:sha-256 00:11:22:33:44:55:66:77:88:99:AA:BB:CC:DD:EE:FF:00:11:22:33:44:55:66:77:88:99:AA:BB:CC:DD:EE:FF\r\n"
                + "a=setup:" + ("offer".equals(type) ? "actpass" : "active") + "\r\n"
                + "a=rtpmap:111 opus/48000/2\r\n"
                + "a=rtpmap:0 PCMU/8000\r\n"
                + "a=rtpmap:8 PCMA/8000\r\n"
                + "a=candidate:1 1 udp 2013266431 127.0.0.1 9 typ host\r\n"
                + "a=end-of-candidates\r\n";
        JsonObject j = new JsonObject();
        j.addProperty("type", type);
        j.addProperty("sdp", sdp);
        return j;
    }

    private static long num(JsonObject m, String key) {
        JsonElement e = m.get(key);
        try {
            return e == null ? -1 : e.getAsLong();
        } catch (RuntimeException ex) {
            return -1;
        }
    }

    private void send(Conn c, JsonObject o) {
        if (c != null && c.ws != null) {
            c.ws.send(o.toString());
        }
    }
}
