/*
 * Stand-in, not the real call-centre platform: the in-memory store of the local call-centre
 * stand-in (CallCentre). Seeded from seed.json in this folder; holds agents, their login state,
 * extensions, routes, tasks, customers, call records, summaries and remarks. Callers lock on it.
 */
package standin.callcentre;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    static final Gson GSON = new Gson();

    /** One agent of the seed and what the platform knows of it at run time. */
    public static final class Agent {
        final JsonObject conf;
        /** Outbound route rules with this agent's choices (hasSet). */
        final JsonObject routes;
        /** 0 logged out, 1 ready, 2 not ready (reasonCode tells why; "4" after-call work). */
        int state;
        String reasonCode = "0";
        String phoneType = "";
        String bindMobile = "";
        boolean unbindExtOnLogout;
        Call call;
        long wrapUpEnds;

        Agent(JsonObject conf, JsonObject routes) {
            this.conf = conf;
            this.routes = routes;
        }

        public String account() {
            return str(conf, "account");
        }

        public String serviceId() {
            return str(info(), "serviceId");
        }

        public String companyId() {
            return str(info(), "companyId");
        }

        public String name() {
            return str(info(), "serviceNick");
        }

        JsonObject info() {
            return conf.getAsJsonObject("info");
        }

        public int state() {
            return state;
        }

        public String reasonCode() {
            return reasonCode;
        }

        public String phoneType() {
            return phoneType;
        }

        public Call call() {
            return call;
        }
    }

    /** A call in progress; its record is in {@link #records}. */
    public static final class Call {
        final String callID = UUID.randomUUID().toString();
        final Agent agent;
        final String otherDN;
        /** "Outbound" or "Inbound". */
        final String callType;
        final JsonObject record;
        final Map<String, String> attached = new LinkedHashMap<>();
        /** The agent's phone leg (Janus) is up. */
        boolean agentAnswered;
        boolean established;
        boolean held;
        boolean muted;
        final StringBuilder dtmf = new StringBuilder();

        Call(Agent agent, String otherDN, String callType, JsonObject record) {
            this.agent = agent;
            this.otherDN = otherDN;
            this.callType = callType;
            this.record = record;
        }

        public String callID() {
            return callID;
        }

        public String otherDN() {
            return otherDN;
        }

        public boolean established() {
            return established;
        }

        public boolean held() {
            return held;
        }

        public boolean muted() {
            return muted;
        }

        public String dtmf() {
            return dtmf.toString();
        }
    }

    final JsonObject seed;
    final Map<String, Agent> agents = new LinkedHashMap<>();
    /** Issued login tokens: token → agent account. */
    final Map<String, String> tokens = new HashMap<>();
    /** Issued company access tokens (get_token): token → companyId. */
    final Map<String, String> companyTokens = new HashMap<>();
    /** Call records (one per call handled), newest last. */
    final List<JsonObject> records = new ArrayList<>();
    /** Task summaries sent with PATCH: "campaignId/templateId" → fields. */
    final Map<String, JsonElement> taskSummaries = new HashMap<>();

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : arr("agents")) {
            JsonObject conf = e.getAsJsonObject();
            agents.put(str(conf, "account"), new Agent(conf, seed.getAsJsonObject("outboundRoutes").deepCopy()));
        }
        for (JsonElement e : arr("callRecords")) {
            records.add(e.getAsJsonObject());
        }
    }

    /** Reads the seed: the given file, else stubs/callcentre/seed.json from the project root, else seed.json on the class path. */
    static Store load(Path seedFile) throws IOException {
        Path p = seedFile != null ? seedFile : Paths.get("stubs", "callcentre", "seed.json");
        if (Files.exists(p)) {
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                return new Store(JsonParser.parseReader(r).getAsJsonObject());
            }
        }
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            in = Store.class.getResourceAsStream("seed.json");
        }
        if (in == null) {
            throw new IOException("seed.json not found (" + p.toAbsolutePath() + " or class path)");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    JsonArray arr(String key) {
        JsonElement e = seed.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            seed.add(key, e);
        }
        return e.getAsJsonArray();
    }

    Agent agentByToken(String token) {
        String account = token == null ? null : tokens.get(token);
        return account == null ? null : agents.get(account);
    }

    Agent agentById(String serviceId) {
        for (Agent a : agents.values()) {
            if (a.serviceId().equals(serviceId)) {
                return a;
            }
        }
        return null;
    }

    /** The extension bound to the agent, or null. */
    JsonObject boundExt(Agent a) {
        for (JsonElement e : arr("exts")) {
            if (a.serviceId().equals(str(e.getAsJsonObject(), "bindAgent"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject ext(String ext) {
        for (JsonElement e : arr("exts")) {
            if (str(e.getAsJsonObject(), "ext").equals(ext)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Binds ext to the agent (unbinding its previous one); false if another agent holds ext. */
    boolean bindExt(Agent a, String ext) {
        JsonObject target = ext(ext);
        if (target == null) {
            return false;
        }
        String holder = str(target, "bindAgent");
        if (!holder.isEmpty() && !holder.equals(a.serviceId())) {
            return false;
        }
        JsonObject old = boundExt(a);
        if (old != null) {
            old.addProperty("bindAgent", "");
        }
        target.addProperty("bindAgent", a.serviceId());
        return true;
    }

    JsonObject record(String callID) {
        for (JsonObject r : records) {
            if (str(r, "callID").equals(callID)) {
                return r;
            }
        }
        return null;
    }

    /** A task contact by campaign and record id, or null. */
    JsonObject contact(String campaignId, String recordId) {
        JsonObject c = campaign(campaignId);
        if (c == null) {
            return null;
        }
        for (JsonElement e : c.getAsJsonArray("contacts")) {
            if (str(e.getAsJsonObject(), "recordId").equals(recordId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject campaign(String campaignId) {
        for (JsonElement e : arr("campaigns")) {
            if (str(e.getAsJsonObject(), "campaignId").equals(campaignId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
