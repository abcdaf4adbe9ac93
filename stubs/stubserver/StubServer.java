/*
 * Stands in for the app's own server: the relative /api/... paths that EasyHttp requests resolve
 * against the preference server_url (EasyPreferences.getServerUrl). A plain HTTP server on the
 * JDK's com.sun.net.httpserver, bound to 127.0.0.1, answering in the envelope that
 * EasyHttpRequest.parseEasyBase/parseEasyObject/parseEasyList read ({"code","message","data",
 * "extra"}, code 0 is success), and the plain HTML pages under server_url that the app's web screen
 * opens (GET). Its data (earthquakes, shelters, areas, ...) comes from the JSON files beside this
 * class; what users post is kept in memory while it runs. The web screen puts no login parameters
 * on a page's URL (EasyHttp.url only puts server_url before the path); it sends the cookies that
 * the app's HTTP client keeps in the WebView's cookie store (EasyApplication's cookie jar), so
 * every answer to a signed-in user sets the cookies userId and token, and the pages read them.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request goes through serve(). Paths under /daogou/img/ get a generated picture, a GET to a
 * path registered with page() gets HTML, other paths outside /api/ go to CommonApi.serveFile, and
 * /api/ paths go to the handler registered with route(). Pages, files and handlers all run while
 * holding this server's monitor, as do the public test hooks, so the in-memory state of the APIs
 * is used by one thread at a time. A POST's sign is checked before its handler runs, and an
 * ApiError from a handler still answers with status 200, in the error envelope.
 */
public class StubServer {
    // The codes of cn.drabevex.android.util.EventCodeUtils
    static final int CODE_ERROR = -1;
    static final int CODE_NO_LOGIN = 11001;
    static final int CODE_LOGIN_OUT_OF_DATE = 11002;
    static final int CODE_NO_BIND_PHONE = 11003;
    static final int CODE_NO_PERMISSION = 11004;
    static final int CODE_ERROR_PARAM = 40000;
    static final int CODE_EMPTY_PARAM = 41000;
    static final int CODE_NO_PARAM = 42000;
    static final int CODE_OVER_LIMIT = 43000;
    static final int CODE_CONTENT_NOT_EXIST = 44000;

    /**
     * The last entry that EasyHttp.sign() sorts in: "key0=" + EasyJinUtils.aesDecrypt(key0). The
     * decryptor's stand-in returns null here, and Java's string concatenation makes that "null".
     */
    static final String SIGN_SALT = "key0=" + (String) null;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long DAY = 24L * 60 * 60 * 1000;

    interface Handler {
        JsonObject handle(Req req) throws ApiError;
    }

    /** A web page: its HTML, made with page(heading, body). */
    interface Page {
        String html(Req req) throws ApiError;
    }

    /** A refused request: becomes {"code": code, "message": message[, "data": data]}. */
    static class ApiError extends Exception {
        final int code;
        final JsonElement data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    /** Whole days added to every time in the data files, so that their newest quake is recent. */
    final long timeShift;
    final UserApi users;
    final EarthquakeApi earthquakes;
    final CircleApi circles;
    final CommonApi common;
    final AdPlusApi adPlus;
    final AddressApi addresses;
    final VipApi vips;
    final GoodsApi goods;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        JsonArray quakeData = load("earthquakes.json").getAsJsonArray();
        long newest = 0;
        for (JsonElement e : quakeData) {
            newest = Math.max(newest, parseDataTime(e.getAsJsonObject().get("time").getAsString()));
        }
        timeShift = Math.max(0, (System.currentTimeMillis() - newest) / DAY) * DAY;
        users = new UserApi(this);
        common = new CommonApi(this);
        addresses = new AddressApi(this);
        vips = new VipApi(this);
        earthquakes = new EarthquakeApi(this, quakeData);
        circles = new CircleApi(this);
        adPlus = new AdPlusApi(this);
        goods = new GoodsApi(this);
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** The value for the preference server_url, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Test hook: the last PIN sent to this phone and not used yet, or null. */
    public synchronized String getPin(String phone) {
        return users.pinSent(phone);
    }

    /**
     * Test hook: sets a user's VIP state (the user is found by phone or userId). vipType 20..29 is
     * VIP (21 never expires), 0 is none; vipExpireAt is "yyyy-MM-dd HH:mm:ss" or "".
     */
    public synchronized void setVip(String phoneOrUserId, int vipType, String vipExpireAt) {
        users.setVip(phoneOrUserId, vipType, vipExpireAt);
    }

    /**
     * Test hook: how often a special ad was served (event "served") or the app reported an event
     * of it (requested, opened, clicked).
     */
    public synchronized int getAdEventCount(String specialId, String event) {
        return adPlus.eventCount(specialId, event);
    }

    /** Test hook: the push topics recorded for a device token (or a user id without one). */
    public synchronized List<String> getPushTopics(String deviceTokenOrUserId) {
        return common.pushTopics(deviceTokenOrUserId);
    }

    /** Test hook: the version code of the release that /api/common/autoUpdate offers to appPackage. */
    public synchronized void setRelease(String appPackage, int verCode) {
        common.setRelease(appPackage, verCode);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server_url=" + server.getBaseUrl());
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void page(String path, Page page) {
        pages.put(path, page);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/daogou/img/")) {
                goods.serveImage(ex, path);
                return;
            }
            if (pages.containsKey(path) && "GET".equals(ex.getRequestMethod())) {
                Req req = new Req(this, ex, body);
                String html;
                synchronized (this) {
                    try {
                        html = pages.get(path).html(req);
                    } catch (ApiError e) {
                        html = page(e.getMessage(), "");
                    }
                }
                byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            if (!path.startsWith("/api/")) {
                synchronized (this) {
                    common.serveFile(ex, path, body);
                }
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(ex, 404, error(CODE_ERROR, "no such endpoint: " + path));
                return;
            }
            Req req = new Req(this, ex, body);
            JsonObject out;
            synchronized (this) {
                try {
                    req.checkSign();
                    out = handler.handle(req);
                } catch (ApiError e) {
                    out = error(e.code, e.getMessage());
                    if (e.data != null) {
                        out.add("data", e.data);
                    }
                }
            }
            if (req.signedIn != null) {
                ex.getResponseHeaders().add("Set-Cookie", "userId=" + req.signedIn[0] + "; Path=/");
                ex.getResponseHeaders().add("Set-Cookie", "token=" + req.signedIn[1] + "; Path=/");
            }
            send(ex, 200, out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error(CODE_ERROR, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] bytes = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /////////////////////////////////////// the envelope ///////////////////////////////////////

    static JsonObject ok(String message) {
        return ok(message, null, null);
    }

    static JsonObject ok(String message, JsonElement data, JsonElement extra) {
        JsonObject json = new JsonObject();
        json.addProperty("code", 0);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data);
        }
        if (extra != null) {
            json.add("extra", extra);
        }
        return json;
    }

    static JsonObject error(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json;
    }

    /** A page of plain HTML: the heading as its title and first line, then the body. */
    static String page(String heading, CharSequence body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escapeHtml(heading) + "</title></head><body><h1>"
                + escapeHtml(heading) + "</h1>" + body + "</body></html>";
    }

    /** A list on a page: its rows, or that it has none. */
    static String rows(List<String> rows) {
        return rows.isEmpty() ? "<p>暂无记录</p>" : "<ul><li>" + String.join("</li><li>", rows) + "</li></ul>";
    }

    static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The page'th slice of count items (page from 1, as the app's adapters send it). */
    static <T> List<T> page(List<T> list, Req req) {
        int count = Math.min(Math.max(req.getInt("count", 20), 1), 500);
        int page = Math.max(req.getInt("page", 1), 1);
        int from = (int) Math.min((long) (page - 1) * count, list.size());
        return list.subList(from, Math.min(from + count, list.size()));
    }

    ///////////////////////////////////////// helpers //////////////////////////////////////////

    /** Reads a data file shipped beside this class (stubs/stubserver/NAME). */
    static JsonElement load(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("stubserver/" + name + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A data file time, "2024-06-28T14:23:05+08:00", in epoch milliseconds. */
    static long parseDataTime(String time) {
        return java.time.OffsetDateTime.parse(time).toInstant().toEpochMilli();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The sign EasyHttp.sign() puts on these parameters ("" when there are none). */
    static String sign(Map<String, String> params) {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("sign")) {
                entries.add(e.getKey() + "=" + e.getValue());
            }
        }
        if (entries.isEmpty()) {
            return "";
        }
        entries.add(SIGN_SALT);
        Collections.sort(entries);
        return md5(String.join("&", entries));
    }

    /** One request: its parameters (form body of a POST, query of a GET) and the caller. */
    static class Req {
        final StubServer server;
        final String method;
        final String path;
        final Map<String, String> params;
        final Map<String, String> cookies = new HashMap<>();
        final byte[] body;
        /** The userId and token that this answer sets as cookies: the user it served signed in. */
        String[] signedIn;

        Req(StubServer server, HttpExchange ex, byte[] body) {
            this.server = server;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.body = body;
            this.params = parseForm("POST".equals(method) ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery());
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    cookies.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
        }

        static Map<String, String> parseForm(String form) {
            Map<String, String> map = new LinkedHashMap<>();
            if (form != null && !form.isEmpty()) {
                for (String pair : form.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return map;
        }

        /**
         * Every POST of the app is signed (EasyHttpPost signs by default; no caller turns it off).
         * GET requests (shorten) carry no sign. Encrypted parameters cannot be read here: the
         * app's encryptor has no key on this machine, so it falls back to plain parameters with
         * encryptionFlag=0, signed again (EasyHttp.postParamsExchange).
         */
        void checkSign() throws ApiError {
            if (!"POST".equals(method)) {
                return;
            }
            if (params.containsKey("encryption")) {
                throw new ApiError(CODE_ERROR_PARAM, "加密参数无法解析");
            }
            if (!sign(params).equals(params.getOrDefault("sign", ""))) {
                throw new ApiError(CODE_ERROR_PARAM, "签名错误");
            }
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** A parameter that must be there and not empty. */
        String need(String name) throws ApiError {
            String value = get(name);
            if (value.isEmpty() || value.equals("null")) {
                throw new ApiError(CODE_EMPTY_PARAM, "缺少参数: " + name);
            }
            return value;
        }

        int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Double getDouble(String name) {
            try {
                double value = Double.parseDouble(get(name));
                return Double.isNaN(value) ? null : value;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The caller's position when lat and lng are both given and on the globe (not 0,0). */
        double[] latLng() {
            Double lat = getDouble("lat");
            Double lng = getDouble("lng");
            if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180 || (lat == 0 && lng == 0)) {
                return null;
            }
            return new double[]{lat, lng};
        }

        /** The signed-in user from the userId and token EasyHttpPost adds, or an error. */
        UserApi.User user() throws ApiError {
            UserApi.User user = server.users.auth(get("userId"), get("token"));
            signedIn = new String[]{user.userId, get("token")};
            return user;
        }

        /** The signed-in user of a web page, from the cookies userId and token; or an error. */
        UserApi.User pageUser() throws ApiError {
            return server.users.auth(cookies.getOrDefault("userId", ""), cookies.getOrDefault("token", ""));
        }

        /** The client's time zone: "utc" in hours (DateTimeZoneUtils) or this machine's zone. */
        ZoneId zone() {
            try {
                return ZoneOffset.ofTotalSeconds(Math.round(Float.parseFloat(get("utc")) * 3600));
            } catch (RuntimeException e) {
                return ZoneId.systemDefault();
            }
        }

        /** Epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the client's zone. */
        String time(long millis) {
            return Instant.ofEpochMilli(millis).atZone(zone()).format(DATE_TIME);
        }

        /** Reads "yyyy-MM-dd HH:mm:ss" in the client's zone, or epoch milliseconds; else null. */
        Long parseTime(String text) {
            try {
                return text.matches("\\d{10,}") ? Long.parseLong(text) : LocalDateTime.parse(text, DATE_TIME).atZone(zone()).toInstant().toEpochMilli();
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
