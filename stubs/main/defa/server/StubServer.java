// Stand-in for the cloud service the client library talks to (login, units, places and the forecast
// feed, alerts, notification groups and recipients, unit JSON-RPC) and for the issue tracker's
// upload/issue paths. Runs on a free local port; every answer is computed from its own state.
package defa.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static final String USER = "owner@example.test", PASSWORD = "Winter-2024";
    /** The demo account: same units, the app refuses changes for it. */
    public static final String DEMO_USER = "demo", DEMO_PASSWORD = "demo";
    public static final int PB1_ID = 1001, SWITCHY_ID = 1002, SMARTBASE_ID = 1003;
    static final int MAX_FAILED_LOGINS = 5;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[][] PLACES = {
            {"Oslo", "Oslo", "Oslo", "Norway", "59.91"}, {"Bergen", "Bergen", "Vestland", "Norway", "60.39"},
            {"Trondheim", "Trondheim", "Trøndelag", "Norway", "63.43"}, {"Tromsø", "Tromsø", "Troms", "Norway", "69.65"},
            {"Lillehammer", "Lillehammer", "Innlandet", "Norway", "61.11"}, {"Hamar", "Hamar", "Innlandet", "Norway", "60.79"},
            {"Stockholm", "Stockholm", "Stockholm", "Sweden", "59.33"}, {"Göteborg", "Göteborg", "Västra Götaland", "Sweden", "57.71"},
            {"Helsinki", "Helsinki", "Uusimaa", "Finland", "60.17"}, {"Hammerfest", "Hammerfest", "Finnmark", "Norway", "70.66"}};

    HttpServer http;
    String base;
    int nextId = 1;
    int cookieMaxAge = -1;
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Integer> failedLogins = new HashMap<>();
    final Map<Integer, JsonObject> units = new LinkedHashMap<>();
    final Map<Integer, ZigBeeUnit> zigbee = new HashMap<>();
    final Map<Integer, List<JsonObject>> alerts = new HashMap<>(), groups = new HashMap<>();
    final Map<Integer, Map<String, JsonObject>> pushRecipients = new HashMap<>();
    final List<JsonObject> issues = new ArrayList<>();
    final List<String> uploadNames = new ArrayList<>();
    final List<byte[]> uploads = new ArrayList<>();

    /** Starts a server with the seed account on a free local port. */
    public static StubServer start() throws IOException { return start(0); }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        s.base = "http://localhost:" + s.http.getAddress().getPort();
        s.seed();
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in cloud service at " + s.getBaseUrl() + "  user " + USER + "  password " + PASSWORD + "  (demo " + DEMO_USER + "/" + DEMO_PASSWORD + ")"
                + "  units PB1 " + PB1_ID + ", Switchy " + SWITCHY_ID + ", SmartBase " + SMARTBASE_ID);
    }

    public void stop() { http.stop(0); }
    public String getBaseUrl() { return base; }
    public String getUser() { return USER; }
    public String getPassword() { return PASSWORD; }
    public int getPb1UnitId() { return PB1_ID; }
    public int getSwitchyUnitId() { return SWITCHY_ID; }
    public int getSmartBaseUnitId() { return SMARTBASE_ID; }
    public ZigBeeUnit getZigBeeUnit(int unitId) { return zigbee.get(unitId); }
    public synchronized void setUnitOnline(int unitId, boolean online) { zigbee.get(unitId).setOnline(online); }
    /** Ends every session on the server side (the client's cookie then gets 403). */
    public synchronized void dropSessions() { sessions.clear(); }
    /** Max-Age of the session cookie in seconds, -1 for a browser-session cookie. */
    public synchronized void setCookieMaxAge(int seconds) { cookieMaxAge = seconds; }
    /** Adds an unread alert (kind general_purpose_alarm) to a unit; returns its id. */
    public synchronized int addAlert(int unitId, String headline, boolean emergency) {
        JsonObject a = alert(headline, headline + ".", "general_purpose_alarm", emergency, System.currentTimeMillis(), false);
        alerts.get(unitId).add(a);
        return a.get("id").getAsInt();
    }
    public synchronized List<JsonObject> getAlerts(int unitId) {
        List<JsonObject> l = new ArrayList<>();
        alerts.get(unitId).forEach(a -> l.add(a.deepCopy()));
        return l;
    }
    public synchronized void clearAlerts(int unitId) { alerts.get(unitId).clear(); }
    public synchronized List<JsonObject> getIssues() { return new ArrayList<>(issues); }
    public synchronized List<String> getUploadNames() { return new ArrayList<>(uploadNames); }
    public synchronized Map<String, String> getPushTokens(int unitId) {
        Map<String, String> m = new LinkedHashMap<>();
        pushRecipients.getOrDefault(unitId, Collections.emptyMap()).forEach((udid, r) -> m.put(udid, r.get("address").getAsString()));
        return m;
    }

    // ---- seed data ----

    void seed() {
        units.put(PB1_ID, unit(PB1_ID, 100, "Volvo V70", "PB1-000417", "AB12345"));
        units.put(SWITCHY_ID, unit(SWITCHY_ID, 104, "Cabin", "4721002231", null));
        units.put(SMARTBASE_ID, unit(SMARTBASE_ID, 108, "Boathouse", "SB-009815", null));
        for (int id : new int[]{SWITCHY_ID, SMARTBASE_ID}) {
            JsonArray zones = new JsonArray(), temps = new JsonArray();
            for (int z = 0; z < 6; z++) {
                JsonObject zone = new JsonObject();
                zone.addProperty("id", z);
                zone.addProperty("alias", "Zone " + (z + 1));
                zone.addProperty("enabled", z < 3);
                zones.add(zone);
                JsonObject t = new JsonObject();
                t.addProperty("id", z);
                t.addProperty("alias", "Sensor " + (z + 1));
                temps.add(t);
            }
            units.get(id).add("zones", zones);
            units.get(id).add("temperatures", temps);
        }
        zigbee.put(PB1_ID, ZigBeeUnit.pb1());
        zigbee.put(SWITCHY_ID, ZigBeeUnit.switchy(3, "Switchy"));
        zigbee.put(SMARTBASE_ID, ZigBeeUnit.switchy(6, "SmartBase"));
        long now = System.currentTimeMillis(), h = 3600_000L;
        alerts.put(PB1_ID, new ArrayList<>(List.of(alert("Low battery", "Battery level is low (11.6 V).", "battery", false, now - h, false),
                alert("Warm-up started", "Warm-up started for pickup at 07:30.", "heating", false, now - 20 * h, false),
                alert("Speed alert", "Speed limit 110 km/h exceeded.", "security", true, now - 50 * h, true))));
        alerts.put(SWITCHY_ID, new ArrayList<>(List.of(alert("Mains power lost", "The base unit runs on battery.", "power", true, now - 2 * h, false),
                alert("Low temperature", "Zone 2 is below 5 °C.", "temperature", false, now - 30 * h, true))));
        alerts.put(SMARTBASE_ID, new ArrayList<>());
        for (int id : units.keySet()) groups.put(id, new ArrayList<>());
        JsonObject g = GSON.fromJson("{\"name\":\"Me\",\"sms\":[{\"address\":\"+4790000001\",\"general_level\":true,\"emergency_level\":true}],"
                + "\"email\":[{\"address\":\"" + USER + "\",\"general_level\":true,\"emergency_level\":false}]}", JsonObject.class);
        groups.get(PB1_ID).add(normalizeGroup(g, nextId++));
    }

    JsonObject unit(int id, int type, String alias, String serial, String regno) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("manufacturer_code", type);
        u.addProperty("device_regno", regno);
        u.addProperty("device_alias", alias);
        u.addProperty("serial_number", serial);
        u.addProperty("subscription_number", 5550000 + id);
        u.addProperty("forecast_url", (String) null);
        u.addProperty("forecast_location", (String) null);
        u.addProperty("gpai_alias", type == 100 ? null : "Garage door");
        u.addProperty("pro_reg_flow_pending_transfer", false);
        u.addProperty("efccid", "89470000000000" + id);
        u.add("zones", new JsonArray());
        u.add("temperatures", new JsonArray());
        return u;
    }

    JsonObject alert(String headline, String body, String kind, boolean emergency, long time, boolean read) {
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId++);
        a.addProperty("read", read);
        a.addProperty("headline", headline);
        a.addProperty("body", body);
        a.addProperty("kind", kind);
        a.addProperty("isEmergency", emergency);
        a.addProperty("timestamp", utc("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time)));
        return a;
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    // ---- HTTP plumbing ----

    static class Reply extends RuntimeException {
        final int code;
        final String body;
        Reply(int code, String body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    static Reply reply(int code, Object body) { return new Reply(code, body == null ? "" : body instanceof String ? (String) body : GSON.toJson(body)); }

    static Reply error400(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("defaultMsg", msg);
        return reply(400, o);
    }

    static Reply unitError(int code, String msg) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", msg);
        o.add("error", e);
        return reply(400, o);
    }

    void handle(HttpExchange ex) throws IOException {
        Reply r;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                route(ex, body);
            }
            r = reply(404, null);
        } catch (Reply done) {
            r = done;
        } catch (RuntimeException e) {
            r = reply(500, e.toString());
        }
        if (r.body.startsWith("<?xml")) type = "text/xml; charset=utf-8";
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(r.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    void route(HttpExchange ex, byte[] raw) {
        String m = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
        String body = new String(raw, StandardCharsets.UTF_8);
        Matcher g;
        if (path.equals("/LoginService.svc/login") && m.equals("POST")) login(ex, body);
        if (path.equals("/LoginService.svc/logout") && m.equals("POST")) {
            sessions.remove(sessionToken(ex));
            ex.getResponseHeaders().add("Set-Cookie", ".ASPXAUTH=; Path=/; Max-Age=0");
            throw reply(200, null);
        }
        if ((g = match("/Forecast.svc/([^/]+)/forecast.xml", path)) != null && m.equals("GET")) throw reply(200, forecast(place(g.group(1))));
        if (path.endsWith("/uploads") && m.equals("POST")) upload(ex, raw);
        if ((g = match("/uploads/(\\d+)/.*", path)) != null && m.equals("GET")) {
            int n = Integer.parseInt(g.group(1));
            if (n < uploads.size()) throw reply(200, new String(uploads.get(n), StandardCharsets.ISO_8859_1));
        }
        if (path.endsWith("/issues")) issue(m, body);
        // everything below needs a session
        if (!sessions.containsKey(sessionToken(ex))) throw reply(403, null);
        if (path.equals("/Places.svc/search") && m.equals("GET")) search(query(q));
        if (path.equals("/Unit.svc/v1") && m.equals("GET")) {
            JsonArray a = new JsonArray();
            for (int id : units.keySet()) a.add(unitJson(id));
            throw reply(200, a);
        }
        if ((g = match("/Unit.svc/v1/(\\d+)(/.*)?", path)) != null) {
            int id = Integer.parseInt(g.group(1));
            if (!units.containsKey(id)) throw reply(404, null);
            String rest = g.group(2) == null ? "" : g.group(2);
            if (rest.isEmpty() && m.equals("GET")) throw reply(200, unitJson(id));
            if (rest.isEmpty() && m.equals("PUT")) updateUnit(id, body);
            if (rest.startsWith("/alerts")) alerts(id, m, rest, query(q), body);
            if (rest.startsWith("/notification/")) notification(id, m, rest, body);
        }
        if ((g = match("/Link.svc/v1/units/(\\d+)/rpc", path)) != null && m.equals("POST")) rpc(Integer.parseInt(g.group(1)), body);
    }

    static Matcher match(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.matches() ? m : null;
    }

    static Map<String, String> query(String q) {
        Map<String, String> map = new HashMap<>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static String sessionToken(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(".ASPXAUTH")) return kv[1];
            }
        return "";
    }

    static JsonObject parse(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw error400(0, "Malformed JSON");
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- login ----

    void login(HttpExchange ex, String body) {
        JsonObject req = parse(body);
        String user = str(req, "username"), pw = str(req, "password");
        if (user == null || pw == null || str(req, "clientVer") == null) throw error400(0, "username, password and clientVer are required");
        int failed = failedLogins.getOrDefault(user.toLowerCase(), 0);
        if (failed >= MAX_FAILED_LOGINS) throw error400(4, "Too many failed login attempts");
        boolean demo = user.equals(DEMO_USER) && pw.equals(DEMO_PASSWORD);
        if (!demo && (!user.equalsIgnoreCase(USER) || !pw.equals(PASSWORD))) {
            failedLogins.put(user.toLowerCase(), failed + 1);
            throw reply(401, null);
        }
        failedLogins.remove(user.toLowerCase());
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(token, demo ? DEMO_USER : USER);
        ex.getResponseHeaders().add("Set-Cookie", ".ASPXAUTH=" + token + "; Path=/; HttpOnly" + (cookieMaxAge >= 0 ? "; Max-Age=" + cookieMaxAge : ""));
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "Welcome");
        o.addProperty("timestamp", utc("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "+00:00");
        o.addProperty("result", token);
        JsonArray roles = new JsonArray();
        roles.add(0);
        o.add("roles", roles);
        throw reply(200, o);
    }

    // ---- units ----

    JsonObject unitJson(int id) {
        JsonObject u = units.get(id).deepCopy();
        u.addProperty("unread_alerts", alerts.get(id).stream().filter(a -> !a.get("read").getAsBoolean()).count());
        return u;
    }

    void updateUnit(int id, String body) {
        JsonObject req = parse(body), u = units.get(id).deepCopy();
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            switch (k) {
                case "device_alias":
                case "gpai_alias": {
                    String s = v.isJsonNull() ? "" : v.getAsString().trim();
                    if ((k.equals("device_alias") && s.isEmpty()) || s.length() > 40) throw unitError(1, k + " must be 1-40 characters");
                    u.addProperty(k, s);
                    break;
                }
                case "forecast_location":
                case "forecast_url":
                    u.add(k, v);
                    break;
                case "temperatures":
                case "zones":
                    for (JsonElement item : v.getAsJsonArray()) merge(u.getAsJsonArray(k), item.getAsJsonObject());
                    break;
                default:
                    throw unitError(1, "Unknown property " + k);
            }
        }
        units.put(id, u);
        JsonObject o = new JsonObject();
        o.add("result", unitJson(id));
        throw reply(200, o);
    }

    static void merge(JsonArray list, JsonObject item) {
        JsonElement id = item.get("id");
        if (id == null || id.getAsInt() < 0 || id.getAsInt() > 5) throw unitError(1, "Zone id must be 0-5");
        for (JsonElement e : list)
            if (e.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                item.entrySet().forEach(kv -> e.getAsJsonObject().add(kv.getKey(), kv.getValue()));
                return;
            }
        list.add(item);
    }

    // ---- alerts ----

    void alerts(int id, String m, String rest, Map<String, String> q, String body) {
        List<JsonObject> list = alerts.get(id);
        if (rest.equals("/alerts") && m.equals("GET")) {
            JsonObject o = new JsonObject();
            JsonArray a = new JsonArray();
            list.forEach(a::add);
            o.add("alerts", a);
            throw reply(200, o);
        }
        if (rest.equals("/alerts") && m.equals("PUT") && "unread".equals(q.get("type"))) {
            JsonElement read = parse(body).get("read");
            if (read == null || !read.getAsBoolean()) throw error400(0, "Only {\"read\":true} is supported");
            list.forEach(a -> a.addProperty("read", true));
            throw reply(200, null);
        }
        if (rest.equals("/alerts") && m.equals("DELETE")) {
            list.clear();
            throw reply(200, null);
        }
        Matcher g = match("/alerts/(\\d+)", rest);
        if (g != null && m.equals("DELETE")) {
            int alertId = Integer.parseInt(g.group(1));
            if (!list.removeIf(a -> a.get("id").getAsInt() == alertId)) throw reply(404, null);
            throw reply(200, null);
        }
    }

    // ---- notification groups and recipients ----

    void notification(int id, String m, String rest, String body) {
        List<JsonObject> list = groups.get(id);
        if (rest.equals("/notification/groups") && m.equals("GET")) {
            JsonObject o = new JsonObject();
            JsonArray a = new JsonArray();
            list.forEach(a::add);
            o.add("notification_groups", a);
            throw reply(200, o);
        }
        if (rest.equals("/notification/groups") && m.equals("POST")) {
            JsonObject g = normalizeGroup(parse(body), 0);
            checkDuplicates(list, g, -1);
            g.addProperty("id", nextId++);
            list.add(g);
            throw reply(200, g);
        }
        Matcher mg = match("/notification/groups/(\\d+)", rest);
        if (mg != null) {
            int gid = Integer.parseInt(mg.group(1));
            int at = -1;
            for (int i = 0; i < list.size(); i++) if (list.get(i).get("id").getAsInt() == gid) at = i;
            if (at < 0) throw reply(404, null);
            if (m.equals("DELETE")) {
                list.remove(at);
                throw reply(200, null);
            }
            if (m.equals("PUT")) {
                JsonObject g = normalizeGroup(parse(body), gid);
                checkDuplicates(list, g, gid);
                list.set(at, g);
                throw reply(200, g);
            }
        }
        if (rest.equals("/notification/recipients") && m.equals("POST")) {
            JsonObject r = parse(body);
            String address = str(r, "address"), udid = str(r, "meta_data");
            if (address == null || address.isEmpty() || udid == null || udid.isEmpty() || r.get("type") == null)
                throw error400(0, "address, type and meta_data are required");
            r.addProperty("id", nextId++);
            pushRecipients.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(udid, r);
            throw reply(200, null);
        }
    }

    /** Checks names and addresses and gives every recipient an id, type and scope. */
    JsonObject normalizeGroup(JsonObject g, int gid) {
        String name = str(g, "name");
        if (name == null || name.trim().isEmpty()) throw error400(0, "A group needs a name");
        JsonObject out = new JsonObject();
        out.addProperty("id", gid);
        out.addProperty("name", name.trim());
        for (String kind : new String[]{"sms", "email"}) {
            JsonArray a = new JsonArray();
            JsonElement in = g.get(kind);
            if (in != null && !in.isJsonNull()) for (JsonElement e : in.getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                String address = str(r, "address");
                boolean ok = address != null && (kind.equals("sms") ? address.matches("\\+?[0-9 ]{6,18}") : address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
                if (!ok) throw error400(0, "Invalid " + kind + " address: " + address);
                JsonObject o = new JsonObject();
                o.addProperty("id", r.get("id") != null && !r.get("id").isJsonNull() ? r.get("id").getAsInt() : nextId++);
                o.addProperty("name", name.trim());
                o.addProperty("address", address);
                o.addProperty("type", kind.equals("sms") ? 1 : 4);
                o.addProperty("meta_data", (String) null);
                o.addProperty("scope", 4);
                o.addProperty("general_level", r.get("general_level") != null && r.get("general_level").getAsBoolean());
                o.addProperty("emergency_level", r.get("emergency_level") != null && r.get("emergency_level").getAsBoolean());
                a.add(o);
            }
            out.add(kind, a);
        }
        return out;
    }

    static void checkDuplicates(List<JsonObject> list, JsonObject g, int skipId) {
        for (JsonObject other : list) {
            if (other.get("id").getAsInt() == skipId) continue;
            for (String kind : new String[]{"sms", "email"})
                for (JsonElement mine : g.getAsJsonArray(kind))
                    for (JsonElement theirs : other.getAsJsonArray(kind))
                        if (str(mine.getAsJsonObject(), "address").equalsIgnoreCase(str(theirs.getAsJsonObject(), "address")))
                            throw error400(1, "Recipient " + str(mine.getAsJsonObject(), "address") + " already exists");
        }
    }

    // ---- places and forecast ----

    String[] place(String id) {
        int i;
        try {
            i = Integer.parseInt(id.substring(1));
        } catch (RuntimeException e) {
            throw reply(404, null);
        }
        if (!id.startsWith("p") || i < 0 || i >= PLACES.length) throw reply(404, null);
        return PLACES[i];
    }

    void search(Map<String, String> q) {
        String needle = q.getOrDefault("fieldnames", "").trim().toLowerCase();
        int from = parseInt(q.get("pagestart"), 0), to = parseInt(q.get("pageend"), Integer.MAX_VALUE);
        List<JsonObject> hits = new ArrayList<>();
        for (int i = 0; i < PLACES.length; i++) {
            String[] p = PLACES[i];
            if (needle.isEmpty() || !(p[0].toLowerCase().startsWith(needle) || p[1].toLowerCase().startsWith(needle))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", p[0]);
            o.addProperty("id", "p" + i);
            o.addProperty("municipality", p[1]);
            o.addProperty("county", p[2]);
            o.addProperty("country", p[3]);
            o.addProperty("url", base + "/Forecast.svc/p" + i + "/forecast.xml");
            hits.add(o);
        }
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(hits.size(), to); i++) a.add(hits.get(i));
        throw reply(200, a);
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** A four-day forecast in six-hour periods, computed from the place's latitude and the dates. */
    String forecast(String[] p) {
        double lat = Double.parseDouble(p[4]);
        SimpleDateFormat f = utc("yyyy-MM-dd'T'HH:mm:ss"), day = utc("yyyy-MM-dd");
        long sixH = 6 * 3600_000L, start = System.currentTimeMillis() / sixH * sixH;
        String[] codes = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        int[] symbols = {1, 2, 3, 4, 5, 9, 10, 13, 15}, diurnal = {-3, 0, 3, 0};
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weatherdata><location><name>")
                .append(p[0]).append("</name><country>").append(p[3]).append("</country></location><credit><link text=\"Forecast\" url=\"")
                .append(base).append("/Forecast.svc/").append(p[0]).append("\"/></credit><forecast><tabular>\n");
        for (long t = start; t < start + 4 * 24 * 3600_000L; t += sixH) {
            Date d = new Date(t);
            int period = (int) ((t / sixH) % 4), doy = (int) ((t / 86400_000L) % 365);
            int hash = Math.abs((p[0] + day.format(d) + period).hashCode());
            double mean = 14 - 0.5 * (lat - 55) - 11 * Math.cos(2 * Math.PI * (doy - 20) / 365.0);
            int temp = (int) Math.round(mean + diurnal[period] + (hash % 5) - 2), sym = symbols[hash % symbols.length], deg = hash % 360;
            x.append(String.format(Locale.US, "<time from=\"%s\" to=\"%s\" period=\"%d\"><symbol number=\"%d\" name=\"\" var=\"%02d%s\"/>"
                            + "<windDirection deg=\"%d.0\" code=\"%s\"/><windSpeed mps=\"%.1f\"/><temperature unit=\"celsius\" value=\"%d\"/></time>\n",
                    f.format(d), f.format(new Date(t + sixH)), period, sym, sym, period == 1 || period == 2 ? "d" : "n",
                    deg, codes[(deg + 22) / 45 % 8], (hash % 120) / 10.0, temp));
        }
        return x.append("</tabular></forecast></weatherdata>\n").toString();
    }

    // ---- unit JSON-RPC ----

    void rpc(int unitId, String body) {
        ZigBeeUnit unit = zigbee.get(unitId);
        if (unit == null) throw reply(404, null);
        JsonObject req = parse(body), res = new JsonObject();
        res.addProperty("jsonrpc", "2.0");
        res.add("id", req.get("id"));
        String error = null;
        int code = 0;
        if (!unit.online) error = "Unit is offline";
        else if (!"ZigBee.sendCommandBundle".equals(str(req, "method"))) { code = 1; error = "Unknown method " + str(req, "method"); }
        if (error == null) {
            res.add("result", unit.bundle(req.getAsJsonObject("params")));
            res.add("error", null);
        } else {
            JsonObject e = new JsonObject();
            e.addProperty("code", code);
            e.addProperty("message", error);
            res.add("result", null);
            res.add("error", e);
        }
        throw reply(200, GSON.newBuilder().serializeNulls().create().toJson(res));
    }

    // ---- issue tracker ----

    void upload(HttpExchange ex, byte[] raw) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (b == null || !b.find()) throw reply(400, "{\"message\":\"multipart body expected\"}");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(b.group(1)))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0 || !part.contains("name=\"file\"")) continue;
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, sep));
            String name = fn.find() ? fn.group(1) : "file";
            String content = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            uploads.add(content.getBytes(StandardCharsets.ISO_8859_1));
            uploadNames.add(name);
            String url = "/uploads/" + (uploads.size() - 1) + "/" + name;
            JsonObject o = new JsonObject();
            o.addProperty("alt", name);
            o.addProperty("url", url);
            o.addProperty("markdown", "[" + name + "](" + url + ")");
            throw reply(201, o);
        }
        throw reply(400, "{\"message\":\"file is missing\"}");
    }

    void issue(String m, String body) {
        if (m.equals("GET")) {
            JsonArray a = new JsonArray();
            issues.forEach(a::add);
            throw reply(200, a);
        }
        if (!m.equals("POST")) return;
        JsonObject req = parse(body);
        if (str(req, "title") == null || str(req, "title").trim().isEmpty()) throw reply(400, "{\"message\":\"title is missing\"}");
        req.addProperty("iid", issues.size() + 1);
        issues.add(req);
        throw reply(201, req);
    }
}
