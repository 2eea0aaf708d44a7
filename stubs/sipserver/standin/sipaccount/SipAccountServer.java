// Stand-in for the Voxline SIP-account HTTP service that net.SipApiClient calls (the real service
// is not reachable here; com.sun.net.httpserver). Listens on 127.0.0.1 only. Seeded from accounts.txt beside this file
// (path from the system property sipserver.seed, default relative to the project root).
// Wire (answers are {"code":0,"msg":"ok","data":...}; a refusal has a non-zero code, an HTTP error
// status and the reason in msg):
//   GET  /sip/domain?account=A                        -> data: the domain of account A
//   POST /sip/login  form loginName, password, token  -> data: {sipNo, sipPassword, pbx, standbyPbxExIp}
//                                                        (token must be the domain of the account after "@")
//   GET  /sip/inbound?serviceNumber=N&token=T         -> data: {pbxSipServer, pbxStandbySipServer}
//   POST /sip/log    multipart part "file" (filename)  -> keeps the file; data: the file name
// Start command: java ... standin.sipaccount.SipAccountServer [port] [seedFile]  (port 0 = free port)
package standin.sipaccount;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Buffer;
import okio.Okio;

public class SipAccountServer {
    public static final String DEFAULT_SEED = "stubs/sipserver/standin/sipaccount/accounts.txt";
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private HttpServer server;
    private final Map<String, String> domains = new ConcurrentHashMap<>();
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    private final Map<String, String[]> services = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public static SipAccountServer start(int port) throws IOException {
        return start(port, System.getProperty("sipserver.seed", DEFAULT_SEED));
    }

    public static SipAccountServer start(int port, String seedFile) throws IOException {
        SipAccountServer s = new SipAccountServer();
        s.load(seedFile);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Content of an uploaded file, or null. */
    public String uploadedFile(String name) {
        byte[] data = files.get(name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public void close() {
        server.stop(0);
    }

    private void load(String seedFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (line.trim().isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            for (int i = 0; i < f.length; i++) {
                f[i] = "-".equals(f[i]) ? "" : f[i];
            }
            if ("account".equals(f[0])) {
                domains.put(f[1], f[2]);
            } else if ("user".equals(f[0])) {
                users.put(f[1], new String[]{f[2], f[3], f[4], f[5], f[6]});
            } else if ("service".equals(f[0])) {
                services.put(f[1], new String[]{f[2], f[3]});
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (Buffer body = new Buffer()) {
            body.writeAll(Okio.source(exchange.getRequestBody()));
            reply = answer(exchange, body);
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private Reply answer(HttpExchange exchange, Buffer body) {
        HttpUrl url = HttpUrl.parse("http://127.0.0.1" + exchange.getRequestURI());
        String path = url == null ? "" : url.encodedPath();
        String method = exchange.getRequestMethod();
        try {
            if ("GET".equals(method) && "/sip/domain".equals(path)) {
                String domain = domains.get(String.valueOf(url.queryParameter("account")));
                return domain == null ? refuse(404, "账户不存在") : ok(new Gson().toJsonTree(domain));
            }
            if ("POST".equals(method) && "/sip/login".equals(path)) {
                return login(form(body.readUtf8()));
            }
            if ("GET".equals(method) && "/sip/inbound".equals(path)) {
                if (!domains.containsValue(String.valueOf(url.queryParameter("token")))) {
                    return refuse(401, "token无效");
                }
                String[] s = services.get(String.valueOf(url.queryParameter("serviceNumber")));
                if (s == null) {
                    return refuse(404, "服务号不存在");
                }
                JsonObject data = new JsonObject();
                data.addProperty("pbxSipServer", s[0]);
                data.addProperty("pbxStandbySipServer", s[1]);
                return ok(data);
            }
            if ("POST".equals(method) && "/sip/log".equals(path)) {
                return upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
            return refuse(404, "no such path: " + path);
        } catch (IOException | RuntimeException e) {
            return refuse(400, "bad request: " + e.getMessage());
        }
    }

    private Reply login(Map<String, String> form) {
        String loginName = String.valueOf(form.get("loginName"));
        String[] u = users.get(loginName);
        if (u == null || !u[0].equals(form.get("password"))) {
            return refuse(401, "用户名或密码错误");
        }
        String domain = domains.get(loginName.substring(loginName.indexOf('@') + 1));
        if (domain == null || !domain.equals(form.get("token"))) {
            return refuse(401, "token无效");
        }
        JsonObject data = new JsonObject();
        data.addProperty("sipNo", u[1]);
        data.addProperty("sipPassword", u[2]);
        data.addProperty("pbx", u[3]);
        data.addProperty("standbyPbxExIp", u[4]);
        return ok(data);
    }

    private Reply upload(String contentType, Buffer body) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(contentType));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary == null) {
            return refuse(400, "multipart body expected");
        }
        try (MultipartReader reader = new MultipartReader(body, boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                Headers headers = part.headers();
                Matcher m = FILENAME.matcher(String.valueOf(headers.get("Content-Disposition")));
                if (m.find()) {
                    files.put(m.group(1), part.body().readByteArray());
                    return ok(new Gson().toJsonTree(m.group(1)));
                }
            }
        }
        return refuse(400, "no file part");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static Reply ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("msg", "ok");
        body.add("data", data);
        return new Reply(200, body);
    }

    private static Reply refuse(int status, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("msg", msg);
        return new Reply(status, body);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        SipAccountServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("SIP-account stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
