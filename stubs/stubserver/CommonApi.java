/*
 * Stands in for the server's shared endpoints: /api/common/{preloadlist, arealist, shorten,
 * autoUpdate, notificationUnReadQty}, /api/notification/{list, detail}, /api/helpDocument/list,
 * /api/push/{subscribeTopicTags, unsubscribeTopicTags}, /api/feedback/{add, userList},
 * /api/common/shareToken and the file upload of cn.drabevex.android.oss.OssHttpClient
 * (/api/oss/authUploadUrlV2, then a PUT to the upload URL it hands out), with the short links,
 * uploaded files served back, and the pages /notification/list, /help?id= (a help document) and
 * /agreement, /policy, /vipAgreement (the user agreement, privacy policy and VIP agreement).
 * Fixed data comes from areas.json and common.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

class CommonApi {
    static class Area {
        int id;
        int parentId;
        String areaname;
        Double lat;
        Double lng;
    }

    static class Upload {
        String dir;
        String fileName;
        String mimeType;
        byte[] bytes;
    }

    private final StubServer server;
    final List<Area> areas = new ArrayList<>();
    private final JsonObject common;
    private final List<JsonObject> notifications = new ArrayList<>();
    private final Map<String, Set<String>> pushTopics = new LinkedHashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, String> shortCodes = new LinkedHashMap<>();
    private int nextId = 1;

    CommonApi(StubServer s) {
        server = s;
        for (JsonElement e : load("areas.json").getAsJsonArray()) {
            areas.add(GSON.fromJson(e, Area.class));
        }
        common = load("common.json").getAsJsonObject();
        for (JsonElement e : common.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("t", parseDataTime(n.remove("time").getAsString()) + s.timeShift);
            notifications.add(n);
        }
        notifications.sort((a, b) -> Long.compare(b.get("t").getAsLong(), a.get("t").getAsLong()));
        s.route("/api/common/preloadlist", this::preloadList);
        s.route("/api/common/arealist", this::areaList);
        s.route("/api/common/shorten", this::shorten);
        s.route("/api/common/autoUpdate", this::autoUpdate);
        s.route("/api/common/notificationUnReadQty", this::notificationUnReadQty);
        s.route("/api/notification/list", this::notificationList);
        s.route("/api/notification/detail", this::notificationDetail);
        s.route("/api/helpDocument/list", r -> ok("", common.getAsJsonArray("helpDocuments"), null));
        s.page("/notification/list", r -> notificationPage());
        s.page("/help", this::helpPage);
        for (String doc : new String[]{"agreement", "policy", "vipAgreement"}) {
            s.page("/" + doc, r -> documentPage(doc));
        }
        s.route("/api/push/subscribeTopicTags", r -> topic(r, true));
        s.route("/api/push/unsubscribeTopicTags", r -> topic(r, false));
        s.route("/api/feedback/add", this::feedbackAdd);
        s.route("/api/feedback/userList", this::feedbackUserList);
        s.route("/api/oss/authUploadUrlV2", this::authUploadUrl);
        s.route("/api/common/shareToken", this::shareToken);
    }

    Area area(int id) {
        for (Area a : areas) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * Whether province, city and district name one place as ChooseAreaActivity picks it: a city
     * named as its province is a municipality (its districts under id + 100, or under the province
     * itself); the district is empty only where the city has none.
     */
    boolean isArea(String province, String city, String district) {
        Area p = child(0, province);
        if (p == null) {
            return false;
        }
        Area c = city.equals(province) ? (area(p.id + 100) != null ? area(p.id + 100) : p) : child(p.id, city);
        if (c == null) {
            return false;
        }
        return district.isEmpty() ? areas.stream().noneMatch(a -> a.parentId == c.id) : child(c.id, district) != null;
    }

    private Area child(int parentId, String name) {
        for (Area a : areas) {
            if (a.parentId == parentId && a.areaname.equals(name)) {
                return a;
            }
        }
        return null;
    }

    JsonArray circles() {
        return common.getAsJsonArray("circles");
    }

    List<String> pushTopics(String key) {
        return new ArrayList<>(pushTopics.getOrDefault(key, new LinkedHashSet<>()));
    }

    /** Every key/value is written into the app's preferences; "timestamp" is this server's clock. */
    private JsonObject preloadList(Req r) {
        JsonArray data = common.getAsJsonArray("preload").deepCopy();
        JsonObject timestamp = new JsonObject();
        timestamp.addProperty("key", "timestamp");
        timestamp.addProperty("value", "" + System.currentTimeMillis());
        data.add(timestamp);
        return ok("", data, null);
    }

    /** The areas under parentId (0: provinces), as ChooseAreaActivity walks them. */
    private JsonObject areaList(Req r) {
        int parentId = r.getInt("parentId", 0);
        JsonArray data = new JsonArray();
        for (Area a : areas) {
            if (a.parentId == parentId) {
                JsonObject json = new JsonObject();
                json.addProperty("id", a.id);
                json.addProperty("parentId", a.parentId);
                json.addProperty("areaname", a.areaname);
                data.add(json);
            }
        }
        return ok("", data, null);
    }

    /** GET ?longUrl=...: the same long URL always gets the same short link (served at /s/CODE). */
    private JsonObject shorten(Req r) throws ApiError {
        String longUrl = r.need("longUrl");
        try {
            String scheme = URI.create(longUrl).getScheme();
            if (!"http".equals(scheme) && !"https".equals(scheme)) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            throw new ApiError(CODE_ERROR_PARAM, "链接格式错误");
        }
        String code = null;
        for (Map.Entry<String, String> e : shortCodes.entrySet()) {
            if (e.getValue().equals(longUrl)) {
                code = e.getKey();
            }
        }
        if (code == null) {
            code = Integer.toString(shortCodes.size() + 1, 36);
            shortCodes.put(code, longUrl);
        }
        JsonObject data = new JsonObject();
        data.addProperty("shortUrl", server.getBaseUrl() + "/s/" + code);
        data.addProperty("longUrl", longUrl);
        return ok("", data, null);
    }

    /** The current release of the asking package; AutoUpdateHttpClient compares the versions. */
    private JsonObject autoUpdate(Req r) throws ApiError {
        for (JsonElement e : common.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("appPackage").getAsString().equals(r.get("appPackage"))) {
                return ok("", e, null);
            }
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "没有该应用的版本信息");
    }

    /** Test hook: the version code of the release offered to appPackage. */
    void setRelease(String appPackage, int verCode) {
        for (JsonElement e : common.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("appPackage").getAsString().equals(appPackage)) {
                e.getAsJsonObject().addProperty("verCode", verCode);
            }
        }
    }

    /** The share token (分享口令) with this code: a title and the action it opens. */
    private JsonObject shareToken(Req r) throws ApiError {
        String code = r.need("code");
        for (JsonElement e : common.getAsJsonArray("shareTokens")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return ok("", e, null);
            }
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "口令不存在或已失效");
    }

    private JsonObject notificationJson(JsonObject n, Req r) {
        JsonObject json = n.deepCopy();
        json.addProperty("createAt", r.time(json.remove("t").getAsLong()));
        return json;
    }

    /** Notifications newer than lastReadTime ("yyyy-MM-dd HH:mm:ss" or ms; "" = never read). */
    private JsonObject notificationUnReadQty(Req r) {
        Long lastRead = r.parseTime(r.get("lastReadTime"));
        JsonObject data = new JsonObject();
        data.addProperty("unReadQty", notifications.stream().filter(n -> lastRead == null || n.get("t").getAsLong() > lastRead).count());
        return ok("", data, null);
    }

    private JsonObject notificationList(Req r) {
        JsonArray data = new JsonArray();
        page(notifications, r).forEach(n -> data.add(notificationJson(n, r)));
        return ok("", data, null);
    }

    private JsonObject notificationDetail(Req r) throws ApiError {
        for (JsonObject n : notifications) {
            if (n.get("id").getAsString().equals(r.get("id"))) {
                return ok("", notificationJson(n, r), null);
            }
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "通知不存在");
    }

    /** Records a device's topics, keyed by its push token, else its brand token, else the user. */
    private JsonObject topic(Req r, boolean subscribe) throws ApiError {
        String topic = r.need("topic");
        String key = !r.get("deviceToken").isEmpty() && !r.get("deviceToken").equals("null") ? r.get("deviceToken")
                : !r.get("brandToken").isEmpty() ? r.get("brandToken")
                : !r.get("userId").isEmpty() ? r.user().userId : null;
        if (key == null) {
            throw new ApiError(CODE_EMPTY_PARAM, "缺少设备标识");
        }
        Set<String> topics = pushTopics.computeIfAbsent(key, k -> new LinkedHashSet<>());
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        return ok(subscribe ? "订阅成功" : "已取消订阅");
    }

    private JsonObject feedbackAdd(Req r) throws ApiError {
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", "" + nextId++);
        feedback.addProperty("userId", r.get("userId").isEmpty() ? "" : r.user().userId);
        feedback.addProperty("tag", r.get("tag"));
        feedback.addProperty("content", r.need("content"));
        feedback.addProperty("contact", r.get("contact"));
        feedback.addProperty("custom", r.get("custom"));
        JsonArray images = new JsonArray();
        try {
            if (!r.get("images").isEmpty()) {
                for (JsonElement image : JsonParser.parseString(r.get("images")).getAsJsonArray()) {
                    if (!image.getAsString().isEmpty()) {
                        images.add(image.getAsString());
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new ApiError(CODE_ERROR_PARAM, "图片参数错误");
        }
        feedback.add("images", images);
        feedback.addProperty("createAt", r.time(System.currentTimeMillis()));
        feedbacks.add(0, feedback);
        return ok("感谢您的反馈", feedback, null);
    }

    private JsonObject feedbackUserList(Req r) throws ApiError {
        String userId = r.user().userId;
        List<JsonObject> mine = new ArrayList<>();
        feedbacks.stream().filter(f -> f.get("userId").getAsString().equals(userId)).forEach(mine::add);
        JsonArray data = new JsonArray();
        page(mine, r).forEach(data::add);
        return ok("", data, null);
    }

    ///////////////////////////////////////////// files /////////////////////////////////////////////

    /** Hands out a one-time upload URL (PUT) and the URL the file will be served at. */
    private JsonObject authUploadUrl(Req r) throws ApiError {
        r.user();
        Upload upload = new Upload();
        upload.dir = r.need("dir");
        upload.fileName = r.need("fileName");
        String mimeType = URLConnection.guessContentTypeFromName(upload.fileName);
        upload.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        String token = randomHex(12);
        uploads.put(token, upload);
        JsonObject data = new JsonObject();
        data.addProperty("uploadUrl", server.getBaseUrl() + "/oss/upload/" + token);
        data.addProperty("fileUrl", fileUrl(token, upload));
        data.addProperty("mimeType", upload.mimeType);
        return ok("", data, null);
    }

    private String fileUrl(String token, Upload upload) {
        return server.getBaseUrl() + "/oss/" + upload.dir + "/" + token + "/" + URLEncoder.encode(upload.fileName, StandardCharsets.UTF_8);
    }

    boolean isUploaded(String url) {
        for (Map.Entry<String, Upload> e : uploads.entrySet()) {
            if (e.getValue().bytes != null && fileUrl(e.getKey(), e.getValue()).equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * PUT /oss/upload/TOKEN (empty answer = stored), GET /oss/DIR/TOKEN/NAME, GET /s/CODE, and GET
     * /files/NAME.json: one of the server's own data files, as a download of known length.
     */
    void serveFile(HttpExchange ex, String path, byte[] body) throws IOException {
        String[] parts = path.split("/");
        String method = ex.getRequestMethod();
        if (method.equals("PUT") && parts.length == 4 && parts[1].equals("oss") && parts[2].equals("upload")) {
            Upload upload = uploads.get(parts[3]);
            if (upload == null || upload.bytes != null) {
                sendBytes(ex, 403, "text/plain", "upload URL unknown or used".getBytes(StandardCharsets.UTF_8));
            } else {
                upload.bytes = body;
                sendBytes(ex, 200, "text/plain", new byte[0]);
            }
        } else if (method.equals("GET") && parts.length == 5 && parts[1].equals("oss") && uploads.containsKey(parts[3]) && uploads.get(parts[3]).bytes != null) {
            Upload upload = uploads.get(parts[3]);
            sendBytes(ex, 200, upload.mimeType, upload.bytes);
        } else if (method.equals("GET") && parts.length == 3 && parts[1].equals("files") && parts[2].endsWith(".json")
                && StubServer.class.getResource(parts[2]) != null) {
            try (InputStream in = StubServer.class.getResourceAsStream(parts[2])) {
                sendBytes(ex, 200, "application/json", in.readAllBytes());
            }
        } else if (method.equals("GET") && parts.length == 3 && parts[1].equals("s") && shortCodes.containsKey(parts[2])) {
            ex.getResponseHeaders().set("Location", shortCodes.get(parts[2]));
            ex.sendResponseHeaders(302, -1);
        } else {
            sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The page that the mine screen opens at server_url + /notification/list: every notification, newest first. */
    private String notificationPage() {
        StringBuilder html = new StringBuilder();
        for (JsonObject n : notifications) {
            html.append("<div class=\"notification\"><h3>").append(escapeHtml(n.get("title").getAsString()))
                    .append("</h3><p>").append(escapeHtml(n.get("content").getAsString()))
                    .append("</p><small>").append(Instant.ofEpochMilli(n.get("t").getAsLong()).atZone(ZoneId.systemDefault()).format(DATE_TIME))
                    .append("</small></div>");
        }
        return page("消息通知", html);
    }

    /** The help document of the id, as the VIP screen and the goods detail open it. */
    private String helpPage(Req r) throws ApiError {
        for (JsonElement e : common.getAsJsonArray("helpDocuments")) {
            JsonObject doc = e.getAsJsonObject();
            if (doc.get("id").getAsString().equals(r.get("id"))) {
                return page(doc.get("title").getAsString(), "<p>" + escapeHtml(doc.get("content").getAsString()) + "</p>");
            }
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "帮助文档不存在");
    }

    /** The document (common.json's documents) that the app's url_agreement, url_policy or url_agreement_vip names. */
    private String documentPage(String name) {
        JsonObject doc = common.getAsJsonObject("documents").getAsJsonObject(name);
        return page(doc.get("title").getAsString(), "<p>" + escapeHtml(doc.get("content").getAsString()) + "</p>");
    }

    private static void sendBytes(HttpExchange ex, int status, String mimeType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", mimeType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }
}
