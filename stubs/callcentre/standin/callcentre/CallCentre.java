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

    final Store store;
    final HttpApi http;
    private final MockWebServer server = new MockWebServer();

    private CallCentre(Store store) {
        this.store = store;
        this.http = new HttpApi(this);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with stubs/callcentre/seed.json (or seed.json on the class path). */
    public static CallCentre start(int port) throws IOException {
        return start(port, null);
    }

    /** As {@link #start(int)}, with the given seed file. */
    public static CallCentre start(int port, Path seed) throws IOException {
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
        return http.dispatch(r);
    }

    /** "Calls" the customer for the agent (task call); null, or why it was refused. */
    String makeCall(Store.Agent agent, String otherDN, String campaignId, String recordId) {
        return "呼叫服务不可用";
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

    @Override
    public void close() throws IOException {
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
