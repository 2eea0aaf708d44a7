/*
 * Stand-in, not the real call-centre platform: one local program (127.0.0.1 only) that serves the
 * call-centre SDK's three servers from a small in-memory store seeded by seed.json:
 *   HTTP   http://127.0.0.1:PORT/            (callApiHost; openApiHost with or without "/text")
 *   STOMP  ws://127.0.0.1:PORT/v6.0.0/webmsg/cc-webmsg
 *   Janus  ws://127.0.0.1:PORT/janus          (SIP plugin only; no media, no SIP)
 * The SIP proxy it hands out is never contacted. Point the SDK at it with SobotTMApi.setHost.
 */
package standin.callcentre;

import com.google.gson.JsonObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class CallCentre implements Closeable {
    public static final String STOMP_PATH = "/v6.0.0/webmsg/cc-webmsg";
    public static final String JANUS_PATH = "/janus";

    /** Kept so the quieter level stays set (MockWebServer logs every request at INFO). */
    private static final java.util.logging.Logger MWS_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    final Store store;
    final HttpApi http;
    final Stomp stomp;
    final Janus janus;
    private final MockWebServer server = new MockWebServer();

    private CallCentre(Store store) {
        this.store = store;
        this.http = new HttpApi(this);
        this.stomp = new Stomp(this);
        this.janus = new Janus(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with stubs/callcentre/seed.json (or seed.json on the class path). */
    public static CallCentre start(int port) throws IOException {
        return start(port, null);
    }

    /** As {@link #start(int)}, with the given seed file. */
    public static CallCentre start(int port, Path seed) throws IOException {
        MWS_LOG.setLevel(java.util.logging.Level.WARNING);
        CallCentre cc = new CallCentre(Store.load(seed));
        cc.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return cc.dispatch(r);
            }
        });
        cc.server.start(InetAddress.getByName("127.0.0.1"), port);
        return cc;
    }

    private MockResponse dispatch(RecordedRequest r) {
        String path = r.getRequestUrl().encodedPath();
        if ("websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) {
            if (path.startsWith(STOMP_PATH)) {
                return new MockResponse().withWebSocketUpgrade(stomp.connection(r));
            }
            if (path.startsWith(JANUS_PATH)) {
                return new MockResponse().setHeader("Sec-WebSocket-Protocol", "janus-protocol")
                        .withWebSocketUpgrade(janus.connection());
            }
            return new MockResponse().setResponseCode(404);
        }
        return http.dispatch(r);
    }

    public String callApiHost() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public String openApiHost() {
        return "http://127.0.0.1:" + server.getPort() + "/text";
    }

    public String stompSocketUri() {
        return "ws://127.0.0.1:" + server.getPort() + STOMP_PATH;
    }

    public String janusSocketUri() {
        return "ws://127.0.0.1:" + server.getPort() + JANUS_PATH;
    }

    /** Handed to the Janus SIP register as proxy; nothing listens there and nothing contacts it. */
    public String sipProxy() {
        return "sip:127.0.0.1:5060";
    }

    public int port() {
        return server.getPort();
    }

    /** The agent with this login account, or null. */
    public Store.Agent agent(String account) {
        synchronized (store) {
            return store.agents.get(account);
        }
    }

    /** The agent's state: 0 logged out, 1 ready, 2 not ready (-1 for an unknown account). */
    public int agentState(String account) {
        synchronized (store) {
            Store.Agent a = store.agents.get(account);
            return a == null ? -1 : a.state;
        }
    }

    /** Copies of the call records (seeded ones and one per call handled), oldest first. */
    public List<JsonObject> callRecords() {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : store.records) {
                out.add(r.deepCopy());
            }
            return out;
        }
    }

    /** The last request the STOMP side was sent (SEND to /cc/app/request), or null. */
    public JsonObject lastStompRequest() {
        synchronized (store) {
            return stomp.lastRequest == null ? null : stomp.lastRequest.deepCopy();
        }
    }

    /** The last message the Janus side was sent, or null. */
    public JsonObject lastJanusRequest() {
        synchronized (store) {
            return janus.lastRequest == null ? null : janus.lastRequest.deepCopy();
        }
    }

    /** Whether a Janus SIP handle holds a registration for the extension. */
    public boolean isRegistered(String ext) {
        synchronized (store) {
            return janus.handleOf(ext) != null;
        }
    }

    /**
     * Rings the logged-in agent's registered phone with an incoming call from {@code from}
     * (EventRinging, then Janus incomingcall without answer-after). Returns the call id.
     *
     * @throws IllegalStateException if the agent is unknown, logged out, busy or has no phone
     */
    public String ringAgent(String account, String from) {
        synchronized (store) {
            Store.Agent a = store.agents.get(account);
            if (a == null) {
                throw new IllegalStateException("no agent " + account);
            }
            return stomp.ringAgent(a, from);
        }
    }

    /** The customer hangs up the agent's call (Janus hangup, EventReleased); false if there was none. */
    public boolean hangupFromFarSide(String account) {
        synchronized (store) {
            Store.Agent a = store.agents.get(account);
            if (a == null || a.call == null) {
                return false;
            }
            stomp.release(a.call);
            return true;
        }
    }

    @Override
    public void close() throws IOException {
        stomp.close();
        server.shutdown();
    }

    /** Runs until killed: {@code CallCentre [port] [seed.json]} (default port 8480). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8480;
        CallCentre cc = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("callApiHost    " + cc.callApiHost());
        System.out.println("openApiHost    " + cc.openApiHost());
        System.out.println("stompSocketUri " + cc.stompSocketUri());
        System.out.println("janusSocketUri " + cc.janusSocketUri());
        System.out.println("sipProxy       " + cc.sipProxy() + " (never contacted)");
    }
}
