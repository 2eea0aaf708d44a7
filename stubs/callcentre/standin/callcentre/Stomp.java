/*
 * Stand-in, not the real call-centre platform: the STOMP-over-WebSocket side of the local
 * call-centre stand-in and its call control. Takes CONNECT/SUBSCRIBE/SEND frames, handles the
 * Request* messages sent to /cc/app/request against the Store, and answers with the Event*
 * messages on the topic the client subscribed; the agent's phone leg goes through Janus.
 */
package standin.callcentre;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.RecordedRequest;

import static standin.callcentre.Store.str;

final class Stomp {
    private final CallCentre cc;
    private final Store store;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "callcentre-stomp-timer");
        t.setDaemon(true);
        return t;
    });
    private final Map<Store.Agent, ScheduledFuture<?>> wrapUps = new LinkedHashMap<>();
    JsonObject lastRequest;
    private long messageSeq;

    Stomp(CallCentre cc) {
        this.cc = cc;
        this.store = cc.store;
    }

    /** A new connection for an upgrade request; the agent comes from the token in its query. */
    WebSocketListener connection(RecordedRequest r) {
        String auth = r.getRequestUrl().queryParameter("authorization");
        String token = auth == null ? "" : URLDecoder.decode(auth, StandardCharsets.UTF_8).replaceFirst("^Bearer\\s*", "");
        synchronized (store) {
            return new Conn(store.agentByToken(token));
        }
    }

    /** One client socket: its agent (from the token, else from the first request) and subscription. */
    private final class Conn extends WebSocketListener {
        WebSocket ws;
        Store.Agent agent;
        String subscription;
        String destination;
        ScheduledFuture<?> beats;
        /** Events for this socket before it subscribed; sent on SUBSCRIBE. */
        final List<JsonObject> pending = new java.util.ArrayList<>();

        Conn(Store.Agent agent) {
            this.agent = agent;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            conns.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            for (String raw : text.replace("\r\n", "\n").split("\u0000")) {
                String frame = raw.replaceFirst("^\n+", "");
                if (frame.isEmpty()) {
                    continue; // heart-beat
                }
                int end = frame.indexOf("\n\n");
                String head = end < 0 ? frame : frame.substring(0, end);
                String body = end < 0 ? "" : frame.substring(end + 2);
                String[] lines = head.split("\n");
                Map<String, String> h = new LinkedHashMap<>();
                for (int i = 1; i < lines.length; i++) {
                    int c = lines[i].indexOf(':');
                    if (c > 0 && !h.containsKey(lines[i].substring(0, c))) {
                        h.put(lines[i].substring(0, c), lines[i].substring(c + 1));
                    }
                }
                synchronized (store) {
                    frame(lines[0].trim(), h, body);
                }
            }
        }

        private void frame(String command, Map<String, String> h, String body) {
            switch (command) {
                case "CONNECT":
                case "STOMP":
                    ws.send("CONNECTED\nversion:1.2\nheart-beat:4000,4000\nserver:callcentre-standin\n\n\u0000");
                    if (beats == null) {
                        beats = timer.scheduleAtFixedRate(() -> ws.send("\n"), 2, 2, TimeUnit.SECONDS);
                    }
                    break;
                case "SUBSCRIBE":
                    subscription = h.get("id");
                    destination = h.get("destination");
                    if (agent != null && agent.state != 0) {
                        sendTo(this, session(agent));
                    }
                    for (JsonObject e : pending) {
                        sendTo(this, e);
                    }
                    pending.clear();
                    break;
                case "UNSUBSCRIBE":
                    subscription = null;
                    break;
                case "SEND":
                    if ("/cc/app/request".equals(h.get("destination"))) {
                        request(this, body);
                    }
                    break;
                case "DISCONNECT":
                    if (h.containsKey("receipt")) {
                        ws.send("RECEIPT\nreceipt-id:" + h.get("receipt") + "\n\n\u0000");
                    }
                    ws.close(1000, "bye");
                    break;
                default:
                    break; // ACK, NACK, BEGIN, …: nothing to do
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

        private void gone() {
            conns.remove(this);
            if (beats != null) {
                beats.cancel(false);
            }
        }
    }

    /*============================================= requests ===========================================*/

    private void request(Conn conn, String body) {
        JsonObject in;
        try {
            in = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            sendTo(conn, error("EventSystemError", null, "100000", "请求格式错误"));
            return;
        }
        lastRequest = in;
        String id = str(in, "messageID");
        Store.Agent a = store.agentById(str(in, "agentID"));
        if (a == null) {
            sendTo(conn, error("EventAgentError", in, "100001", "座席不存在"));
            return;
        }
        if (conn.agent == null) {
            conn.agent = a;
        }
        String refused = handle(id, a, in);
        if (refused != null) {
            boolean party = id.contains("Call") || id.contains("Hangup") || id.contains("Mute")
                    || id.contains("Unmute") || id.contains("Dtmf");
            JsonObject e = error(party ? "EventPartyError" : "EventAgentError", in, "100002", refused);
            if (id.equals("RequestMakeCall")) {
                e.addProperty("otherDN", str(in, "otherDN"));
            }
            event(a, e);
        }
    }

    /** Carries out one request; null, or why it is refused. */
    private String handle(String id, Store.Agent a, JsonObject in) {
        Store.Call call = a.call;
        switch (id) {
            case "RequestAgentLogin":
                return login(a, in);
            case "RequestAgentLogout":
            case "RequestAgentResetLogout":
                if (a.state == 0) {
                    return "座席未登录";
                }
                if (call != null) {
                    if (id.equals("RequestAgentLogout")) {
                        return "通话中不能签出";
                    }
                    release(call);
                }
                logout(a, id.equals("RequestAgentResetLogout"));
                return null;
            case "RequestAgentReady":
                if (a.state == 0) {
                    return "座席未登录";
                }
                if (call != null) {
                    return "通话中不能置闲";
                }
                if ("true".equals(str(in.getAsJsonObject("userData"), "endACW2Busy"))) {
                    notReady(a, "2", in);
                } else {
                    ready(a);
                }
                return null;
            case "RequestAgentNotReady": {
                if (a.state == 0) {
                    return "座席未登录";
                }
                String reason = str(in, "reasonCode");
                notReady(a, reason.isEmpty() || "null".equals(reason) ? "2" : reason, in);
                return null;
            }
            case "RequestMakeCall":
                return makeCall(a, str(in, "otherDN"), "", "");
            case "RequestHangup":
                if (call == null) {
                    return "当前没有通话";
                }
                release(call);
                return null;
            case "RequestHoldCall":
            case "RequestRetrieveCall":
            case "RequestMute":
            case "RequestUnmute": {
                if (call == null || !call.established) {
                    return "当前没有通话";
                }
                boolean on = id.equals("RequestHoldCall") || id.equals("RequestMute");
                if (id.equals("RequestMute") || id.equals("RequestUnmute")) {
                    call.muted = on;
                } else {
                    call.held = on;
                }
                String ev = id.equals("RequestHoldCall") ? "EventHeld" : id.equals("RequestRetrieveCall") ? "EventRetrieved"
                        : on ? "EventMuteOn" : "EventMuteOff";
                event(a, callEvent(ev, call));
                return null;
            }
            case "RequestSendDtmf":
                if (call == null || !call.established) {
                    return "当前没有通话";
                }
                call.dtmf.append(str(in, "dtmfDigits"));
                JsonObject d = callEvent("EventDtmfSent", call);
                d.addProperty("dtmfDigits", str(in, "dtmfDigits"));
                event(a, d);
                return null;
            case "RequestDelayCallAfterWork": {
                if (!"4".equals(a.reasonCode) || a.state != 2) {
                    return "当前不在话后处理";
                }
                int delay;
                try {
                    delay = Integer.parseInt(str(in, "delayTime"));
                } catch (NumberFormatException e) {
                    return "延长时间无效";
                }
                a.wrapUpEnds += delay * 1000L;
                scheduleWrapUp(a);
                JsonObject e = base("EventDelayCallAfterWork", a, in);
                e.addProperty("delayTime", delay);
                event(a, e);
                return null;
            }
            default:
                return "不支持的请求: " + id;
        }
    }

    private String login(Store.Agent a, JsonObject in) {
        String phoneType = str(in, "phoneType");
        if (phoneType.equals("pstn")) {
            String mobile = str(in, "bindMobile");
            if (mobile.isEmpty() || mobile.equals("null")) {
                mobile = str(a.conf, "phone");
            }
            if (mobile.isEmpty()) {
                return "未绑定手机号";
            }
            a.bindMobile = mobile;
        } else {
            String ext = str(in, "bindExt");
            if (!store.bindExt(a, ext)) {
                return "分机不可用: " + ext;
            }
            if (cc.janus.handleOf(ext) == null) {
                return "分机未注册: " + ext;
            }
        }
        if (a.state == 0) {
            // "1" (or none) is ready; any other state is a not-ready reason, e.g. "2" busy, "11" a break
            String state = str(in, "agentState");
            boolean ready = state.isEmpty() || "1".equals(state) || "0".equals(state) || "null".equals(state);
            a.state = ready ? 1 : 2;
            a.reasonCode = ready ? "0" : state;
        }
        a.phoneType = phoneType.isEmpty() ? "webrtc" : phoneType;
        a.unbindExtOnLogout = "true".equals(str(in, "unbindExtOnLogout"));
        JsonObject e = base("EventAgentLogin", a, in);
        e.addProperty("agentState", a.state);
        e.addProperty("reasonCode", a.reasonCode);
        e.addProperty("phoneType", a.phoneType);
        JsonObject ext = store.boundExt(a);
        e.addProperty("bindExt", ext == null ? "" : str(ext, "ext"));
        JsonObject att = new JsonObject();
        StringBuilder queues = new StringBuilder();
        for (JsonElement q : store.arr("queues")) {
            queues.append(queues.length() > 0 ? "," : "").append(str(q.getAsJsonObject(), "queueName"));
        }
        att.addProperty("queueName", queues.toString());
        e.add("attachedData", att);
        event(a, e);
        return null;
    }

    private void logout(Store.Agent a, boolean force) {
        a.state = 0;
        a.reasonCode = "0";
        cancelWrapUp(a);
        if (a.unbindExtOnLogout) {
            JsonObject ext = store.boundExt(a);
            if (ext != null) {
                ext.addProperty("bindAgent", "");
            }
        }
        JsonObject e = base("EventAgentLogout", a, null);
        e.addProperty("reasonCode", "0");
        JsonObject att = new JsonObject();
        att.addProperty("force", String.valueOf(force));
        att.addProperty("reasonCode", "0");
        e.add("attachedData", att);
        event(a, e);
    }

    private void notReady(Store.Agent a, String reason, JsonObject request) {
        a.state = 2;
        a.reasonCode = reason;
        cancelWrapUp(a);
        JsonObject e = base("EventAgentNotReady", a, request);
        e.addProperty("reasonCode", reason);
        e.addProperty("agentState", 2);
        event(a, e);
    }

    private void ready(Store.Agent a) {
        a.state = 1;
        a.reasonCode = "0";
        cancelWrapUp(a);
        JsonObject e = base("EventAgentReady", a, null);
        e.addProperty("agentState", 1);
        e.add("attachedData", new JsonObject());
        event(a, e);
    }

    /*============================================= calls ===========================================*/

    /** Starts an outbound call for the agent; null, or why it is refused. */
    String makeCall(Store.Agent a, String otherDN, String campaignId, String recordId) {
        if (a.state == 0) {
            return "座席未登录";
        }
        if ("98".equals(a.reasonCode)) {
            return "座席已被锁定";
        }
        if (a.call != null) {
            return "座席正在通话中";
        }
        if (otherDN.isEmpty() || otherDN.equals("null")) {
            return "号码为空";
        }
        Janus.Handle phone = null;
        if (!a.phoneType.equals("pstn")) {
            JsonObject ext = store.boundExt(a);
            phone = ext == null ? null : cc.janus.handleOf(str(ext, "ext"));
            if (phone == null || phone.call != null) {
                return "分机未注册";
            }
        }
        Store.Call call = newCall(a, otherDN, "Outbound", campaignId, recordId);
        JsonObject contact = store.contact(campaignId, recordId);
        if (contact != null) {
            contact.addProperty("dialCount", contact.get("dialCount").getAsInt() + 1);
        }
        event(a, callEvent("EventDialing", call));
        if (phone != null) {
            cc.janus.ring(phone, call, true);
        } else {
            agentAnswered(call); // the agent's mobile is taken as answering at once
        }
        return null;
    }

    /** Rings the agent's registered phone with an incoming call (no answer-after); the call id. */
    String ringAgent(Store.Agent a, String from) {
        if (a.state == 0 || a.call != null) {
            throw new IllegalStateException("agent " + a.account() + " is logged out or busy");
        }
        JsonObject ext = store.boundExt(a);
        Janus.Handle phone = ext == null ? null : cc.janus.handleOf(str(ext, "ext"));
        if (phone == null || phone.call != null) {
            throw new IllegalStateException("agent " + a.account() + " has no registered phone");
        }
        Store.Call call = newCall(a, from, "Inbound", "", "");
        event(a, callEvent("EventRinging", call));
        cc.janus.ring(phone, call, false);
        return call.callID;
    }

    private Store.Call newCall(Store.Agent a, String otherDN, String type, String campaignId, String recordId) {
        JsonObject rec = new JsonObject();
        Store.Call call = new Store.Call(a, otherDN, type, rec);
        long now = System.currentTimeMillis();
        JsonObject customer = null;
        for (JsonElement c : store.arr("customers")) {
            if (str(c.getAsJsonObject(), "tel").equals(otherDN)) {
                customer = c.getAsJsonObject();
            }
        }
        JsonObject contact = store.contact(campaignId, recordId);
        String province = customer != null ? str(customer, "proviceName") : str(contact, "areaProvince");
        String city = customer != null ? str(customer, "cityName") : str(contact, "areaCity");
        rec.addProperty("callID", call.callID);
        rec.addProperty("callType", type.equals("Inbound") ? 2 : 3); // 1 internal, 2 inbound, 3 outbound
        rec.addProperty("dialType", 1);
        rec.addProperty("callResult", 2); // 1 failed, 2 agent not answering, 3 agent answered
        rec.addProperty("customerNumber", otherDN);
        rec.addProperty("encryptCustomerNumber", otherDN);
        rec.addProperty("screenNumber", otherDN);
        rec.addProperty("gatewayNumber", displayNumber(a));
        rec.addProperty("customerId", str(customer, "id"));
        rec.addProperty("customerNick", customer != null ? str(customer, "nick") : str(contact, "contactName"));
        rec.addProperty("areaProvince", province);
        rec.addProperty("areaCity", city);
        rec.addProperty("belongAgentID", a.serviceId());
        rec.addProperty("belongAgentName", a.name());
        rec.addProperty("agentID", a.serviceId());
        rec.addProperty("agentName", a.name());
        rec.addProperty("companyId", a.companyId());
        rec.addProperty("campaignId", campaignId);
        rec.addProperty("campaignRecordId", recordId);
        rec.addProperty("startTime", now);
        rec.addProperty("bridgeTime", 0L);
        rec.addProperty("endTime", 0L);
        rec.addProperty("duration", 0);
        rec.addProperty("remark", "");
        store.records.add(rec);
        call.attached.put("customerNick", str(rec, "customerNick"));
        call.attached.put("customerProvince", province);
        call.attached.put("customerCity", city);
        call.attached.put("campaignRecordId", recordId);
        a.call = call;
        return call;
    }

    private static String displayNumber(Store.Agent a) {
        for (JsonElement n : a.routes.getAsJsonArray("explicitNumbers")) {
            if (n.getAsJsonObject().has("hasSet") && n.getAsJsonObject().get("hasSet").getAsBoolean()) {
                return str(n.getAsJsonObject(), "number");
            }
        }
        return "";
    }

    /** The agent's phone leg answered: the customer of an outbound call answers at once too. */
    void agentAnswered(Store.Call call) {
        if (call.agentAnswered || call.agent.call != call) {
            return;
        }
        call.agentAnswered = true;
        call.established = true;
        call.record.addProperty("bridgeTime", System.currentTimeMillis());
        call.record.addProperty("callResult", 3);
        JsonObject contact = store.contact(str(call.record, "campaignId"), str(call.record, "campaignRecordId"));
        if (contact != null) {
            contact.addProperty("state", 2);
        }
        JsonObject e = callEvent("EventEstablished", call);
        e.addProperty("otherDNRole", "");
        event(call.agent, e);
    }

    /** Ends the call from any side: hangup to the agent's phone, EventReleased, after-call work. */
    void release(Store.Call call) {
        Store.Agent a = call.agent;
        if (a.call != call) {
            return;
        }
        a.call = null;
        cc.janus.hangup(call);
        long now = System.currentTimeMillis();
        long bridge = call.record.get("bridgeTime").getAsLong();
        call.record.addProperty("endTime", now);
        call.record.addProperty("duration", bridge > 0 ? (now - bridge) / 1000 : 0);
        int wrapUp = a.conf.has("wrapUpDuration") ? a.conf.get("wrapUpDuration").getAsInt() : 0;
        JsonObject e = callEvent("EventReleased", call);
        e.addProperty("wrapUpDuration", wrapUp);
        e.addProperty("thirdDN", "");
        e.addProperty("thirdDNRole", "");
        e.addProperty("bridgeUepoch", bridge * 1000);
        event(a, e);
        if (wrapUp > 0 && a.state != 0) {
            a.state = 2;
            a.reasonCode = "4";
            a.wrapUpEnds = now + wrapUp * 1000L;
            scheduleWrapUp(a);
            JsonObject n = base("EventAgentNotReady", a, null);
            n.addProperty("reasonCode", "4");
            n.addProperty("agentState", 2);
            event(a, n);
        }
    }

    private void scheduleWrapUp(Store.Agent a) {
        ScheduledFuture<?> old = wrapUps.remove(a);
        if (old != null) {
            old.cancel(false);
        }
        wrapUps.put(a, timer.schedule(() -> {
            synchronized (store) {
                if (a.state == 2 && "4".equals(a.reasonCode) && a.call == null) {
                    ready(a);
                }
            }
        }, Math.max(0, a.wrapUpEnds - System.currentTimeMillis()), TimeUnit.MILLISECONDS));
    }

    private void cancelWrapUp(Store.Agent a) {
        ScheduledFuture<?> old = wrapUps.remove(a);
        if (old != null) {
            old.cancel(false);
        }
    }

    /*============================================= events ===========================================*/

    private static JsonObject base(String id, Store.Agent a, JsonObject request) {
        JsonObject e = new JsonObject();
        e.addProperty("messageID", id);
        e.addProperty("agentID", a.serviceId());
        e.addProperty("agentType", "1");
        e.addProperty("companyId", a.companyId());
        long now = System.currentTimeMillis();
        e.addProperty("referenceID", request != null && request.has("referenceID") ? str(request, "referenceID") : String.valueOf(now));
        e.addProperty("creationTime", now);
        return e;
    }

    private static JsonObject callEvent(String id, Store.Call call) {
        JsonObject e = base(id, call.agent, null);
        e.addProperty("callID", call.callID);
        e.addProperty("callType", call.callType);
        e.addProperty("otherDN", call.otherDN);
        JsonObject att = new JsonObject();
        call.attached.forEach(att::addProperty);
        e.add("attachedData", att);
        return e;
    }

    private static JsonObject error(String id, JsonObject request, String code, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("messageID", id);
        e.addProperty("agentID", str(request, "agentID"));
        e.addProperty("referenceID", str(request, "referenceID"));
        e.addProperty("requestID", str(request, "messageID"));
        e.addProperty("errorCode", code);
        e.addProperty("errorMessage", msg);
        e.addProperty("retCode", code);
        e.addProperty("retMsg", msg);
        e.addProperty("creationTime", System.currentTimeMillis());
        return e;
    }

    /** Agent and call state as a reconnecting client is told it. */
    private JsonObject session(Store.Agent a) {
        JsonObject e = base("EventWebSocketSession", a, null);
        e.addProperty("clientType", "SysAppAndroid");
        JsonObject info = new JsonObject();
        Store.Call call = a.call;
        String work = call != null ? (call.established ? "7" : "5") : a.state == 2 ? a.reasonCode : "1";
        info.addProperty("workStatus", work);
        info.addProperty("agentState", String.valueOf(a.state));
        info.addProperty("phoneType", a.phoneType);
        info.addProperty("reasonCode", a.reasonCode);
        e.add("agentStatusInfo", info);
        JsonObject callInfo = new JsonObject();
        int wrapUp = a.conf.has("wrapUpDuration") ? a.conf.get("wrapUpDuration").getAsInt() : 0;
        callInfo.addProperty("wrapUpDuration", wrapUp);
        callInfo.addProperty("acwRemainTime", "4".equals(a.reasonCode)
                ? Math.max(0, (a.wrapUpEnds - System.currentTimeMillis()) / 1000) : 0);
        e.add("agentCallStatusInfo", callInfo);
        return e;
    }

    /** Sends the event to every subscribed connection of the agent. */
    void event(Store.Agent a, JsonObject e) {
        for (Conn c : conns) {
            if (c.agent == a) {
                sendTo(c, e);
            }
        }
    }

    private void sendTo(Conn c, JsonObject e) {
        if (c.subscription == null) {
            c.pending.add(e);
            return;
        }
        long n = ++messageSeq;
        c.ws.send("MESSAGE\ndestination:" + c.destination + "\nsubscription:" + c.subscription
                + "\nmessage-id:" + n + "\nid:" + n + "\ncontent-type:application/json;charset=UTF-8\n\n" + e + "\u0000");
    }

    void close() {
        timer.shutdownNow();
        for (Conn c : conns) {
            c.ws.close(1001, "shutdown");
        }
    }
}
