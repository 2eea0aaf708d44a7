/*
 * Stand-in, not the real call-centre platform: the HTTP side of the local call-centre stand-in
 * (login, permissions, the callservice/tm, basic-config-service and crm-user-service endpoints),
 * answered from the Store. Every success carries both envelopes the client checks (code "200" and
 * retCode "000000"); an unknown token gets "999998" (session timeout).
 */
package standin.callcentre;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static standin.callcentre.Store.str;

final class HttpApi {
    private final CallCentre cc;
    private final Store store;

    HttpApi(CallCentre cc) {
        this.cc = cc;
        this.store = cc.store;
    }

    MockResponse dispatch(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        // "/text" prefixes and doubled slashes come from the hosts' glue.
        String path = url.encodedPath().replaceAll("/+", "/").replaceFirst("^/", "");
        if (path.startsWith("text")) {
            path = path.substring(4).replaceFirst("^/", "");
        }
        String body = r.getBody().readUtf8();
        String token = bearer(r);
        synchronized (store) {
            try {
                return json(route(r.getMethod(), path, url, body, token, r));
            } catch (RuntimeException e) {
                return json(fail("500", "bad request: " + e));
            }
        }
    }

    private JsonObject route(String method, String path, HttpUrl url, String body, String token, RecordedRequest r) {
        switch (path) {
            case "basic-login/serviceAppLogin/4":
                return login(form(body));
            case "basic-login/serviceLogOut/4":
                store.tokens.remove(token);
                return ret("000000", "success", null);
            case "basic-system/newMultiLang/getSimpleMultiLanguage": {
                JsonObject o = ret("000000", "success", null);
                o.add("items", new JsonArray());
                return o;
            }
            case "api/get_token":
                return getToken(url);
            case "api/public/sso/5/login":
                return sso(r.getHeader("token"), parse(body));
            default:
                break;
        }
        Store.Agent agent = store.agentByToken(token);
        if (agent == null) {
            JsonObject o = fail("999998", "invalided token");
            o.addProperty("code", "999998");
            return o;
        }
        if (path.equals("basic-config-service/consoleAuth/queryAppAgentMenus")) {
            JsonObject o = ret("000000", "success", null);
            o.add("item", agent.info());
            o.add("items", agent.conf.has("menus") ? agent.conf.get("menus") : new JsonArray());
            return o;
        }
        if (path.equals("chat-sdk/sdk/admin/v2/appEnter")) {
            JsonObject d = new JsonObject();
            d.addProperty("status", agent.state);
            JsonObject o = new JsonObject();
            o.addProperty("code", "1");
            o.add("data", d);
            return o;
        }
        if (path.startsWith("basic-config-service/customField/")) {
            return places(path.substring("basic-config-service/customField/".length()), url);
        }
        if (path.startsWith("crm-user-service/")) {
            return crm(path.substring("crm-user-service/".length()), url, body);
        }
        if (path.startsWith("callservice/tm/")) {
            return tm(method, path.substring("callservice/tm/".length()), url, parse(body), body, agent);
        }
        return fail("404", "no such endpoint: " + path);
    }

    /*============================================= login ===========================================*/

    private JsonObject login(Map<String, String> f) {
        Store.Agent a = store.agents.get(f.getOrDefault("loginUser", ""));
        if (a == null || !str(a.conf, "password").equals(f.get("loginPwd"))) {
            return ret("100001", "账号或密码错误", null);
        }
        return ret("000000", "success", issue(a));
    }

    private String issue(Store.Agent a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(t, a.account());
        return t;
    }

    private JsonObject getToken(HttpUrl url) {
        String appid = q(url, "appid");
        String time = q(url, "create_time");
        JsonObject o = new JsonObject();
        for (JsonElement e : store.arr("companies")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "appid").equals(appid) && md5(appid + time + str(c, "secret")).equalsIgnoreCase(q(url, "sign"))) {
                String t = UUID.randomUUID().toString().replace("-", "");
                store.companyTokens.put(t, str(c, "companyId"));
                JsonObject item = new JsonObject();
                item.addProperty("token", t);
                o.addProperty("ret_code", "000000");
                o.addProperty("ret_msg", "success");
                o.add("item", item);
                return o;
            }
        }
        o.addProperty("ret_code", "900001");
        o.addProperty("ret_msg", "appid或签名错误");
        return o;
    }

    private JsonObject sso(String companyToken, JsonObject body) {
        String companyId = store.companyTokens.get(companyToken);
        if (companyId == null) {
            for (JsonElement e : store.arr("companies")) {
                if (str(e.getAsJsonObject(), "token").equals(companyToken) && !str(e.getAsJsonObject(), "token").isEmpty()) {
                    companyId = str(e.getAsJsonObject(), "companyId");
                }
            }
        }
        Store.Agent a = store.agents.get(str(body, "agent_email"));
        if (companyId == null || a == null || !a.companyId().equals(companyId)) {
            return ret("900002", "token或账号错误", null);
        }
        return ret("000000", "success", issue(a));
    }

    /*============================================= callservice/tm ===========================================*/

    private JsonObject tm(String method, String p, HttpUrl url, JsonObject in, String raw, Store.Agent agent) {
        String[] s = p.split("/");
        switch (p) {
            case "tm-config/work-benchs/login-status":
                return ok(store.arr("loginStates"));
            case "tm-config/agents/phoneTypes":
                return ok(agentPhones(agent, false));
            case "tm-config/api/agent/login-binding-info":
                return ok(agentPhones(agent, agent.state != 0));
            case "tm-config/exts/idle/search":
                return ok(exts(agent, ""));
            case "tm-config/exts/idle/page/search":
                return ok(page("list", exts(agent, str(in, "ext")), num(in, "currPage", 1), num(in, "pageSize", 50)));
            case "tm-config/exts/langCode": {
                JsonObject e = store.ext(str(in, "ext"));
                if (e == null) {
                    return fail("400", "分机不存在");
                }
                e.addProperty("langCodeTxt", str(in, "langCodeTxt"));
                return ok(extOut(e, agent));
            }
            case "tm-console/party/agents/list":
                return ok(page("pageData", callRecords(agent, in), num(in, "pageNum", 1), num(in, "pageSize", 20)));
            case "tm-outbound/agents/campaigns": {
                String name = str(in, "name");
                return ok(page("list", filter(store.arr("campaigns"), c -> str(c, "campaignName").contains(name)),
                        num(in, "currPage", 1), num(in, "pageSize", 20)));
            }
            case "tm-outbound/campaigns/_makecall":
                return taskCall(agent, str(in, "campaignId"), str(in, "recordId"));
            case "tm-config/api/agents/outbound-routes/rules":
                return ok(switchRoutes(agent, in));
            case "tm-config/api/agent/busy-statuses":
                return ok(store.arr("busyStatuses"));
            case "tm-config/api/agent/available-exts":
                return ok(exts(agent, ""));
            case "tm-config/api/agent/available-login-queues":
                return ok(store.arr("queues"));
            case "tm-config/regionalGroup/callingCode/_search":
                return ok(store.seed.get("callingCode"));
            case "tm-config/regionalGroup/area/search/list":
                return ok(store.arr("regions"));
            case "tm-console/callbacks": {
                JsonObject rec = store.record(q(url, "fromCallID"));
                String cid = str(rec, "customerId");
                return items(filter(store.arr("customers"), c -> !cid.isEmpty() && str(c, "id").equals(cid)));
            }
            case "tm-console/workbench-screen/cdr/remark": {
                JsonObject rec = store.record(str(in, "callID"));
                if (rec == null) {
                    return fail("400", "通话不存在");
                }
                rec.addProperty("remark", str(in, "remark"));
                if (!str(in, "customerId").isEmpty()) {
                    rec.addProperty("customerId", str(in, "customerId"));
                }
                return ok(null);
            }
            case "tm-console/workbench-screen/cdrinfo": {
                JsonObject rec = store.record(q(url, "callID"));
                if (rec == null) {
                    return fail("400", "通话不存在");
                }
                rec.addProperty("customerId", q(url, "customerID"));
                return ok(null);
            }
            case "tm-console/workbench-screen/main/cdr/agent": {
                JsonObject rec = store.record(q(url, "callID"));
                if (rec == null) {
                    return fail("400", "通话不存在");
                }
                JsonObject d = new JsonObject();
                d.addProperty("callID", str(rec, "callID"));
                d.addProperty("agentID", str(rec, "belongAgentID"));
                d.addProperty("canSubmit", str(rec, "belongAgentID").equals(agent.serviceId()));
                return ok(d);
            }
            case "tm-reports/campaigns/maincdrs/_search": {
                String crid = str(in, "campaignRecordId");
                JsonArray list = new JsonArray();
                for (JsonObject rec : store.records) {
                    if (str(rec, "campaignRecordId").equals(crid) && str(rec, "campaignId").equals(str(in, "campaignId"))) {
                        list.add(mainCdr(rec));
                    }
                }
                return ok(page("list", list, 1, num(in, "pageSize", 1000)));
            }
            default:
                break;
        }
        // paths with ids
        if (p.matches("tm-config/agents/[^/]+/outbound-routes/rules")) {
            Store.Agent a = store.agentById(s[2]);
            return a == null ? fail("400", "座席不存在") : ok(a.routes);
        }
        if (p.matches("tm-reports/statistics/[^/]+/details/_search")) {
            JsonObject rec = store.record(s[2]);
            if (rec == null) {
                return fail("400", "通话不存在");
            }
            JsonObject d = new JsonObject();
            JsonArray main = new JsonArray();
            main.add(mainCdr(rec));
            d.add("mainCDRInfoList", main);
            JsonArray party = new JsonArray();
            party.add(rec); // the agent's leg, with its own callResult
            d.add("partyCDRInfoList", rec.has("parties") ? rec.get("parties") : party);
            return ok(d);
        }
        if (p.matches("tm-outbound/console/campaigns/[^/]+/contacts")) {
            return contacts(s[3], in);
        }
        if (p.matches("tm-outbound/campaigns/[^/]+/details/[^/]+")) {
            JsonObject c = store.contact(s[2], s[4]);
            if (c == null) {
                return fail("400", "联系人不存在");
            }
            if ("PATCH".equals(method)) {
                mergeFields(c.getAsJsonArray("dataFields"), JsonParser.parseString(raw).getAsJsonArray());
            }
            return ok(c);
        }
        if (p.matches("tm-outbound/campaigns/[^/]+/template-summary/[^/]+")) {
            String key = s[2] + "/" + s[4];
            if ("PATCH".equals(method)) {
                store.taskSummaries.put(key, JsonParser.parseString(raw));
            }
            JsonObject d = new JsonObject();
            d.add("dataFields", store.taskSummaries.getOrDefault(key, new JsonArray()));
            return ok(d);
        }
        if (p.matches("tm-console/call/[^/]+/customer/number/info")) {
            JsonObject rec = store.record(s[2]);
            if (rec == null) {
                return fail("400", "通话不存在");
            }
            JsonObject d = new JsonObject();
            d.addProperty("areaProvince", str(rec, "areaProvince"));
            d.addProperty("areaCity", str(rec, "areaCity"));
            return ok(d);
        }
        if (p.matches("tm-console/workbench-screen/cdr/[^/]+/(remark|service-summary)")) {
            JsonObject rec = store.record(s[3]);
            if (rec == null) {
                return fail("400", "通话不存在");
            }
            JsonObject d = new JsonObject();
            if (s[4].equals("remark")) {
                d.addProperty("remark", str(rec, "remark"));
            } else {
                d.addProperty("callID", str(rec, "callID"));
                d.add("summary", rec.has("summary") ? rec.get("summary") : JsonNull.INSTANCE);
            }
            return ok(d);
        }
        return fail("404", "no such endpoint: callservice/tm/" + p);
    }

    /**
     * Agent, bound extension, mobile and phone types (phoneTypes and login-binding-info): the seed's
     * defaults, or for a signed-in agent the phone type and mobile of its sign-in.
     */
    private JsonObject agentPhones(Store.Agent a, boolean signedIn) {
        JsonObject d = new JsonObject();
        JsonObject ext = store.boundExt(a);
        boolean pstn = signedIn && a.phoneType.equals("pstn");
        d.addProperty("serviceId", a.serviceId());
        d.addProperty("agentID", a.serviceId());
        d.addProperty("agentName", a.name());
        d.addProperty("ext", ext == null ? "" : str(ext, "ext"));
        d.addProperty("phone", pstn ? a.bindMobile : str(a.conf, "phone"));
        String current = a.phoneType.isEmpty() ? "" : a.phoneType;
        JsonArray types = a.conf.has("phoneTypes") ? a.conf.getAsJsonArray("phoneTypes").deepCopy() : new JsonArray();
        for (JsonElement t : types) {
            if (current.isEmpty() && t.getAsJsonObject().has("default") && t.getAsJsonObject().get("default").getAsBoolean()) {
                current = str(t.getAsJsonObject(), "phoneType");
            }
            if (signedIn) {
                boolean used = str(t.getAsJsonObject(), "phoneType").equals(a.phoneType);
                t.getAsJsonObject().addProperty("defaultPhoneType", used);
                t.getAsJsonObject().addProperty("default", used);
            }
        }
        d.addProperty("currentPhoneType", current);
        d.add("phoneTypes", types);
        return d;
    }

    /** A copy of the record as a main CDR: its callResult in the main CDR's codes (8 both answered, 6 agent not answering, 7 customer not answering). */
    private static JsonObject mainCdr(JsonObject rec) {
        JsonObject main = rec.deepCopy();
        main.addProperty("callResult", lng(rec, "bridgeTime", 0) > 0 ? 8 : "2".equals(str(rec, "callType")) ? 6 : 7);
        return main;
    }

    /** Extensions that are free or bound to the agent, bindStatus 1 for the agent's own. */
    private JsonArray exts(Store.Agent a, String match) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.arr("exts")) {
            JsonObject x = e.getAsJsonObject();
            String holder = str(x, "bindAgent");
            if ((holder.isEmpty() || holder.equals(a.serviceId())) && str(x, "ext").contains(match)) {
                out.add(extOut(x, a));
            }
        }
        return out;
    }

    private static JsonObject extOut(JsonObject x, Store.Agent a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ext", "password", "domain", "langCodeTxt"}) {
            o.addProperty(k, str(x, k));
        }
        o.addProperty("bindStatus", str(x, "bindAgent").equals(a.serviceId()) ? 1 : 0);
        return o;
    }

    private JsonObject switchRoutes(Store.Agent a, JsonObject in) {
        Store.Agent target = store.agentById(str(in, "agent"));
        if (target == null) {
            target = a;
        }
        mark(target.routes.getAsJsonArray("explicitRule"), "code", str(in, "explicitRule"));
        mark(target.routes.getAsJsonArray("explicitSchema"), "code", str(in, "explicitCode"));
        mark(target.routes.getAsJsonArray("explicitNumbers"), "number", str(in, "explicitNumber"));
        return target.routes;
    }

    private static void mark(JsonArray list, String key, String value) {
        if (list == null || value.isEmpty()) {
            return;
        }
        for (JsonElement e : list) {
            e.getAsJsonObject().addProperty("hasSet", str(e.getAsJsonObject(), key).equals(value));
        }
    }

    private JsonArray callRecords(Store.Agent a, JsonObject in) {
        long from = lng(in, "startTime", 0);
        long to = lng(in, "endTime", Long.MAX_VALUE);
        String callType = str(in, "callType");
        String callResult = str(in, "callResult");
        String number = str(in, "customerNumber");
        String customerId = str(in, "customerId");
        JsonArray out = new JsonArray();
        for (int i = store.records.size() - 1; i >= 0; i--) {
            JsonObject r = store.records.get(i);
            long t = lng(r, "startTime", 0);
            if (str(r, "belongAgentID").equals(a.serviceId()) && t >= from && t <= to
                    && (callType.isEmpty() || str(r, "callType").equals(callType))
                    && (callResult.isEmpty() || str(r, "callResult").equals(callResult))
                    && (number.isEmpty() || str(r, "customerNumber").contains(number))
                    && (customerId.isEmpty() || str(r, "customerId").equals(customerId))) {
                out.add(r);
            }
        }
        return out;
    }

    private JsonObject contacts(String campaignId, JsonObject in) {
        JsonObject c = store.campaign(campaignId);
        if (c == null) {
            return fail("400", "任务不存在");
        }
        String list = str(in, "name");
        String value = str(in, "value");
        String field = "2".equals(str(in, "type")) ? "phoneNumber" : "contactName";
        JsonArray hits = filter(c.getAsJsonArray("contacts"), x -> {
            boolean dialed = num(x, "dialCount", 0) > 0;
            boolean talked = num(x, "state", 0) == 2;
            boolean ok = list.startsWith("UNEXECUTE") ? !dialed : !list.startsWith("ENEXECUTE") || dialed;
            if (list.endsWith("_UNTALK")) {
                ok &= !talked;
            } else if (list.endsWith("_ENTALK")) {
                ok &= talked;
            }
            return ok && str(x, field).contains(value);
        });
        JsonObject d = page("contacts", hits, num(in, "currPage", 1), num(in, "pageSize", 20));
        d.addProperty("count", hits.size());
        return ok(d);
    }

    private JsonObject taskCall(Store.Agent a, String campaignId, String recordId) {
        JsonObject contact = store.contact(campaignId, recordId);
        String error = contact == null ? "联系人不存在"
                : cc.stomp.makeCall(a, str(contact, "phoneNumber"), campaignId, recordId);
        JsonObject o = ret(error == null ? "000000" : "100002", error == null ? "success" : error, null);
        if (error != null) {
            JsonObject reason = new JsonObject();
            reason.addProperty("errorCode", 100002);
            reason.addProperty("errorMessage", error);
            o.addProperty("reason", reason.toString());
        }
        return o;
    }

    private static void mergeFields(JsonArray fields, JsonArray sent) {
        for (JsonElement e : sent) {
            JsonObject f = e.getAsJsonObject();
            JsonObject hit = null;
            for (JsonElement have : fields) {
                if (str(have.getAsJsonObject(), "templateFieldId").equals(str(f, "templateFieldId"))) {
                    hit = have.getAsJsonObject();
                }
            }
            if (hit == null) {
                fields.add(f);
            } else {
                for (String k : f.keySet()) {
                    hit.add(k, f.get(k));
                }
            }
        }
    }

    /*============================================= places, customers ===========================================*/

    private JsonObject places(String what, HttpUrl url) {
        switch (what) {
            case "queryFieldInfoList":
                return items(store.arr("cusFields"));
            case "getCountryList":
                return items(store.arr("countries"));
            case "getProvinceListByCountryId":
                return items(filter(store.arr("provinces"), x -> str(x, "countryId").equals(q(url, "countryId"))));
            case "getCityList":
                return items(filter(store.arr("cities"), x -> str(x, "provinceId").equals(q(url, "provinceId"))));
            case "getAreaList":
                return items(filter(store.arr("areas"), x -> str(x, "cityId").equals(q(url, "cityId"))));
            default:
                return fail("404", "no such endpoint: " + what);
        }
    }

    private JsonObject crm(String p, HttpUrl url, String body) {
        if (p.equals("appUser/getAppUserList")) {
            String v = q(url, "searchValue");
            return items(filter(store.arr("customers"), c -> c.toString().contains(v)));
        }
        if (p.equals("appEnterprise/getAppEnterpriseList")) {
            String v = q(url, "searchValue");
            return items(filter(store.arr("enterprises"), c -> str(c, "enterpriseName").contains(v)));
        }
        if (p.equals("user/save") || p.startsWith("user/update/")) {
            JsonObject c = p.equals("user/save") ? new JsonObject() : customer(p.substring("user/update/".length()));
            if (c == null) {
                return ret("100003", "客户不存在", null);
            }
            for (Map.Entry<String, String> e : form(body).entrySet()) {
                c.addProperty(e.getKey(), e.getValue());
            }
            if (p.equals("user/save")) {
                c.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
                c.addProperty("tel", str(c, "tel"));
                store.arr("customers").add(c);
            }
            return item(c);
        }
        if (p.startsWith("user/detail/")) {
            JsonObject c = customer(p.substring("user/detail/".length()));
            return c == null ? ret("100003", "客户不存在", null) : item(c);
        }
        return fail("404", "no such endpoint: crm-user-service/" + p);
    }

    private JsonObject customer(String id) {
        for (JsonElement e : store.arr("customers")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /*============================================= helpers ===========================================*/

    private static MockResponse json(JsonObject o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString());
    }

    private static JsonObject ret(String code, String msg, String item) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("retMsg", msg);
        if (item != null) {
            o.addProperty("item", item);
        }
        return o;
    }

    /** Success in both envelopes. */
    private static JsonObject ok(JsonElement data) {
        JsonObject o = ret("000000", "success", null);
        o.addProperty("code", "200");
        o.addProperty("message", "success");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject items(JsonArray items) {
        JsonObject o = ok(null);
        o.add("items", items);
        o.addProperty("totalCount", items.size());
        return o;
    }

    private static JsonObject item(JsonObject item) {
        JsonObject o = ok(null);
        o.add("item", item);
        o.addProperty("totalCount", 1);
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = ret(code, msg, null);
        o.addProperty("code", code);
        o.addProperty("message", msg);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject page(String key, JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        JsonObject d = new JsonObject();
        d.add(key, out);
        d.addProperty("total", all.size());
        return d;
    }

    private static JsonArray filter(JsonArray in, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            if (keep.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long lng(JsonObject o, String key, long def) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String q(HttpUrl url, String name) {
        String v = url.queryParameter(name);
        return v == null ? "" : v;
    }

    private static String bearer(RecordedRequest r) {
        String a = r.getHeader("authorization");
        if (a != null && a.startsWith("Bearer ") && a.length() > 7) {
            return a.substring(7).trim();
        }
        return r.getHeader("temp-id");
    }

    /** A JSON object body, or an empty object for an empty or non-object body. */
    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
