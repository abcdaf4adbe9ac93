/*
 * Stands in for the server's earthquake endpoints (/api/earthquake/*): the quake list, detail and
 * statistics that cn.drabevex.earthquake.http.EarthquakeHttpClient's callers read (filtered by
 * source, range around lat/lng, magnitude, time, status and city, then sorted and paged), shelters
 * near a point, reverse geocoding, followed cities, felt reports, share templates and the Weibo
 * share. Quakes come from earthquakes.json, shelters from shelters.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

class EarthquakeApi {
    /** The tags TianMapToolReportFragment offers. */
    static final List<String> REPORT_TAGS = Arrays.asList("tool_report_feel", "tool_report_house", "tool_report_road", "tool_report_people", "tool_report_danger");
    /** Colours of magLevel 1..5 (below 3, 4, 5, 6, and 6 or more). */
    static final String[] MAG_COLORS = {"#22AC38", "#F0B400", "#F08300", "#E60012", "#920783"};

    static class Quake {
        String id;
        String fromid;
        String from;
        double mag;
        double depth;
        String time;
        double lat;
        double lng;
        String place;
        String status;
        String country;
        String province;
        String city;
        transient long t;
    }

    static class Shelter {
        String name;
        String address;
        String tel;
        double lat;
        double lng;
    }

    static class Follow {
        String id;
        String userId;
        String country;
        String province;
        String city;
    }

    static class Report {
        String rid;
        String eid;
        String userId;
        String tag;
        String content;
        List<String> images;
        Double uLat;
        Double uLng;
        long createAt;
        int state = 1;
    }

    private final StubServer server;
    private final List<Quake> quakes = new ArrayList<>();
    private final List<Shelter> shelters = new ArrayList<>();
    private final List<Follow> follows = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();
    private final List<JsonObject> weiboShares = new ArrayList<>();
    private int nextId = 1;

    EarthquakeApi(StubServer s, JsonArray quakeData) {
        server = s;
        for (JsonElement e : quakeData) {
            Quake q = GSON.fromJson(e, Quake.class);
            q.t = parseDataTime(q.time) + s.timeShift;
            quakes.add(q);
        }
        quakes.sort(Comparator.comparingLong((Quake q) -> q.t).reversed());
        for (JsonElement e : load("shelters.json").getAsJsonArray()) {
            shelters.add(GSON.fromJson(e, Shelter.class));
        }
        s.route("/api/earthquake/list", this::list);
        s.route("/api/earthquake/detail", this::detail);
        s.route("/api/earthquake/statistics", this::statistics);
        s.route("/api/earthquake/refugeSearch", this::refugeSearch);
        s.route("/api/earthquake/geocodeRegeo", this::geocodeRegeo);
        s.route("/api/earthquake/followCityList", this::followCityList);
        s.route("/api/earthquake/followCityAdd", this::followCityAdd);
        s.route("/api/earthquake/followCityDelete", this::followCityDelete);
        s.route("/api/earthquake/earthquakeReport", this::report);
        s.route("/api/earthquake/earthquakeReportList", r -> reportList(r, null));
        s.route("/api/earthquake/earthquakeReportUserList", r -> reportList(r, r.user()));
        s.route("/api/earthquake/earthquakeReportDetail", this::reportDetail);
        s.route("/api/earthquake/earthquakeTemplateAdd", r -> template(r, false));
        s.route("/api/earthquake/earthquakeTemplateUpdate", r -> template(r, true));
        s.route("/api/earthquake/weiboRefreshAccessToken", this::weiboRefreshAccessToken);
        s.route("/api/earthquake/weiboShare", this::weiboShare);
    }

    ////////////////////////////////////////// quakes ///////////////////////////////////////////

    static int magLevel(double mag) {
        return mag < 3 ? 1 : mag < 4 ? 2 : mag < 5 ? 3 : mag < 6 ? 4 : 5;
    }

    static JsonObject quakeJson(Quake q, Req r) {
        JsonObject json = new JsonObject();
        json.addProperty("id", q.id);
        json.addProperty("fromid", q.fromid);
        json.addProperty("from", q.from);
        json.addProperty("mag", q.mag);
        json.addProperty("magLevel", magLevel(q.mag));
        json.addProperty("magColor", MAG_COLORS[magLevel(q.mag) - 1]);
        json.addProperty("depth", q.depth);
        json.addProperty("time", r.time(q.t));
        json.addProperty("lat", q.lat);
        json.addProperty("lng", q.lng);
        double[] at = r.latLng();
        // Kilometres to one decimal; 0 when the caller's position is unknown (shown as "- -").
        json.addProperty("distance", at == null ? 0 : Math.round(distanceKm(at[0], at[1], q.lat, q.lng) * 10) / 10.0);
        json.addProperty("place", q.place);
        json.addProperty("status", q.status);
        json.addProperty("country", q.country);
        json.addProperty("province", q.province);
        json.addProperty("city", q.city);
        return json;
    }

    /** serverTime and, when known, the position the list was measured from. */
    static JsonObject extra(Req r) {
        JsonObject extra = new JsonObject();
        extra.addProperty("serverTime", r.time(System.currentTimeMillis()));
        double[] at = r.latLng();
        if (at != null) {
            extra.addProperty("lat", "" + at[0]);
            extra.addProperty("lng", "" + at[1]);
        }
        return extra;
    }

    /**
     * The quakes that match the request, newest first: from (source, "" = all), rangel (km around
     * lat/lng, needs a position), magl ("4" = 4 and up, "3-5" = from 3 below 5), timel (hour, day,
     * today, week, month, year or a number of days; "" = any), statusl (automatic, reviewed),
     * cityl (province or city name, or a part of the place).
     */
    List<Quake> filter(Req r, boolean byMag) throws ApiError {
        double[] at = r.latLng();
        Double range = r.getDouble("rangel");
        double[] mag = byMag ? magRange(r.get("magl")) : null;
        Long since = since(r, r.get("timel"));
        List<Quake> list = new ArrayList<>();
        for (Quake q : quakes) {
            if ((!r.get("from").isEmpty() && !r.get("from").equalsIgnoreCase(q.from))
                    || (range != null && range > 0 && at != null && distanceKm(at[0], at[1], q.lat, q.lng) > range)
                    || (mag != null && (q.mag < mag[0] || q.mag >= mag[1]))
                    || (since != null && q.t < since)
                    || (!r.get("statusl").isEmpty() && !r.get("statusl").equals(q.status))
                    || (!r.get("cityl").isEmpty() && !r.get("cityl").equals(q.city) && !r.get("cityl").equals(q.province) && !q.place.contains(r.get("cityl")))) {
                continue;
            }
            list.add(q);
        }
        return list;
    }

    static double[] magRange(String magl) throws ApiError {
        if (magl.isEmpty() || magl.equals("all")) {
            return null;
        }
        try {
            String[] parts = magl.split("-");
            return new double[]{Double.parseDouble(parts[0]), parts.length > 1 ? Double.parseDouble(parts[1]) : Double.MAX_VALUE};
        } catch (NumberFormatException e) {
            throw new ApiError(CODE_ERROR_PARAM, "震级参数错误: " + magl);
        }
    }

    static Long since(Req r, String timel) throws ApiError {
        long now = System.currentTimeMillis();
        switch (timel) {
            case "":
            case "all":
                return null;
            case "hour":
                return now - 60 * 60 * 1000;
            case "day":
                return now - DAY;
            case "today":
                return LocalDate.now(r.zone()).atStartOfDay(r.zone()).toInstant().toEpochMilli();
            case "week":
                return now - 7 * DAY;
            case "month":
                return now - 30 * DAY;
            case "year":
                return now - 365 * DAY;
            default:
                try {
                    return now - (long) (Double.parseDouble(timel) * DAY);
                } catch (NumberFormatException e) {
                    throw new ApiError(CODE_ERROR_PARAM, "时间参数错误: " + timel);
                }
        }
    }

    private JsonArray toJson(List<Quake> list, Req r) {
        JsonArray array = new JsonArray();
        for (Quake q : list) {
            array.add(quakeJson(q, r));
        }
        return array;
    }

    private JsonObject list(Req r) throws ApiError {
        return ok("", toJson(page(filter(r, true), r), r), extra(r));
    }

    private Quake find(String id, String fromid) {
        for (Quake q : quakes) {
            if ((!id.isEmpty() && q.id.equals(id)) || (id.isEmpty() && !fromid.isEmpty() && q.fromid.equals(fromid))) {
                return q;
            }
        }
        return null;
    }

    private JsonObject detail(Req r) throws ApiError {
        Quake q = find(r.get("id"), r.get("fromid"));
        if (q == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "地震信息不存在");
        }
        return ok("", quakeJson(q, r), extra(r));
    }

    /** Counts over the filtered set (all, 4.5 and up, 6 and up), its largest and nearest quake, and its ten largest. */
    private JsonObject statistics(Req r) throws ApiError {
        List<Quake> list = filter(r, false);
        double[] at = r.latLng();
        JsonObject extra = extra(r);
        extra.addProperty("count", list.size());
        extra.addProperty("count2", list.stream().filter(q -> q.mag >= 4.5).count());
        extra.addProperty("count3", list.stream().filter(q -> q.mag >= 6).count());
        List<Quake> byMag = new ArrayList<>(list);
        byMag.sort(Comparator.comparingDouble((Quake q) -> q.mag).reversed().thenComparing(Comparator.comparingLong((Quake q) -> q.t).reversed()));
        if (!byMag.isEmpty()) {
            extra.add("largest", quakeJson(byMag.get(0), r));
        }
        if (at != null && !list.isEmpty()) {
            extra.add("nearest", quakeJson(list.stream().min(Comparator.comparingDouble((Quake q) -> distanceKm(at[0], at[1], q.lat, q.lng))).get(), r));
        }
        return ok("", toJson(byMag.subList(0, Math.min(10, byMag.size())), r), extra);
    }

    //////////////////////////////////////// shelters, places ////////////////////////////////////

    /** Shelters within "range" km (default 50) of lat/lng, nearest first; distance in metres. */
    private JsonObject refugeSearch(Req r) throws ApiError {
        double[] at = r.latLng();
        if (at == null) {
            throw new ApiError(CODE_EMPTY_PARAM, "缺少位置信息");
        }
        Double range = r.getDouble("range");
        List<JsonObject> found = new ArrayList<>();
        for (Shelter s : shelters) {
            double km = distanceKm(at[0], at[1], s.lat, s.lng);
            if (km <= (range == null ? 50 : range)) {
                JsonObject json = GSON.toJsonTree(s).getAsJsonObject();
                json.addProperty("distance", Math.round(km * 1000));
                found.add(json);
            }
        }
        found.sort(Comparator.comparingLong(j -> j.get("distance").getAsLong()));
        JsonArray data = new JsonArray();
        page(found, r).forEach(data::add);
        return ok("", data, extra(r));
    }

    /** The nearest place of areas.json (a district or a city) within 150 km of lat/lng. */
    private JsonObject geocodeRegeo(Req r) throws ApiError {
        double[] at = r.latLng();
        if (at == null) {
            throw new ApiError(CODE_EMPTY_PARAM, "缺少位置信息");
        }
        CommonApi.Area nearest = null;
        double best = 150;
        for (CommonApi.Area a : server.common.areas) {
            if (a.lat != null && a.lng != null && distanceKm(at[0], at[1], a.lat, a.lng) < best) {
                best = distanceKm(at[0], at[1], a.lat, a.lng);
                nearest = a;
            }
        }
        if (nearest == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "未找到该位置的地址");
        }
        List<String> names = new ArrayList<>();
        for (CommonApi.Area a = nearest; a != null; a = server.common.area(a.parentId)) {
            names.add(0, a.areaname);
        }
        String province = names.get(0);
        String city = province;
        String district = "";
        if (names.size() >= 3) {
            city = names.get(1);
            district = names.get(2);
        } else if (names.size() == 2 && nearest.id % 100 == 0) {
            city = names.get(1);
        } else if (names.size() == 2) {
            // Hong Kong and Macao: districts right under the region, which stands for the city.
            district = names.get(1);
        }
        // In this stub the country is always "中国" and the township is always empty, whatever the
        // position.
        JsonObject data = new JsonObject();
        data.addProperty("country", "中国");
        data.addProperty("province", province);
        data.addProperty("city", city);
        data.addProperty("district", district);
        data.addProperty("township", "");
        data.addProperty("address", province + (city.equals(province) ? "" : city) + district);
        data.addProperty("lat", at[0]);
        data.addProperty("lng", at[1]);
        return ok("", data, null);
    }

    ///////////////////////////////////////// followed cities /////////////////////////////////////

    private static JsonObject followJson(Follow f) {
        JsonObject json = new JsonObject();
        json.addProperty("id", f.id);
        json.addProperty("country", f.country);
        json.addProperty("province", f.province);
        json.addProperty("city", f.city);
        json.addProperty("uFlag", 0);
        return json;
    }

    private JsonObject followCityList(Req r) throws ApiError {
        String userId = r.user().userId;
        List<Follow> mine = new ArrayList<>();
        follows.stream().filter(f -> f.userId.equals(userId)).forEach(mine::add);
        JsonArray data = new JsonArray();
        page(mine, r).forEach(f -> data.add(followJson(f)));
        return ok("", data, null);
    }

    private JsonObject followCityAdd(Req r) throws ApiError {
        String userId = r.user().userId;
        Follow f = new Follow();
        f.userId = userId;
        f.country = r.get("country").isEmpty() ? "中国" : r.get("country");
        f.province = r.need("province");
        f.city = r.need("city");
        for (Follow other : follows) {
            if (other.userId.equals(userId) && other.city.equals(f.city) && other.province.equals(f.province)) {
                throw new ApiError(CODE_OVER_LIMIT, "已关注该城市");
            }
        }
        f.id = "" + nextId++;
        follows.add(f);
        return ok("关注成功", followJson(f), null);
    }

    /** extra.unsubscribe is "1" when nobody follows that city any more (its push topic can go). */
    private JsonObject followCityDelete(Req r) throws ApiError {
        String userId = r.user().userId;
        String id = r.need("id");
        Follow f = follows.stream().filter(x -> x.id.equals(id) && x.userId.equals(userId)).findFirst().orElse(null);
        if (f == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "未关注该城市");
        }
        follows.remove(f);
        JsonObject extra = new JsonObject();
        extra.addProperty("unsubscribe", follows.stream().anyMatch(x -> x.city.equals(f.city)) ? "0" : "1");
        return ok("已取消关注", new com.google.gson.JsonPrimitive(f.id), extra);
    }

    ////////////////////////////////////////// felt reports ///////////////////////////////////////

    private JsonObject report(Req r) throws ApiError {
        UserApi.User user = r.user();
        Quake q = find(r.get("eid"), r.get("fromid"));
        if (q == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "地震信息不存在");
        }
        Report report = new Report();
        report.tag = r.get("tag");
        if (!REPORT_TAGS.contains(report.tag)) {
            throw new ApiError(CODE_ERROR_PARAM, "请选择震感类型");
        }
        report.content = r.need("content");
        if (report.content.length() > 500) {
            throw new ApiError(CODE_ERROR_PARAM, "内容最多500字");
        }
        report.images = new ArrayList<>();
        try {
            JsonArray images = r.get("images").isEmpty() ? new JsonArray() : JsonParser.parseString(r.get("images")).getAsJsonArray();
            for (JsonElement image : images) {
                // A picture whose upload failed comes as "" (OssHttpClient.uploadFileList).
                if (!image.getAsString().isEmpty()) {
                    report.images.add(image.getAsString());
                }
            }
        } catch (RuntimeException e) {
            throw new ApiError(CODE_ERROR_PARAM, "图片参数错误");
        }
        double[] at = r.latLng();
        if (at != null) {
            report.uLat = at[0];
            report.uLng = at[1];
        }
        report.rid = "" + nextId++;
        report.eid = q.id;
        report.userId = user.userId;
        report.createAt = System.currentTimeMillis();
        reports.add(0, report);
        return ok("提交成功，感谢您的反馈", reportJson(report, r), null);
    }

    private JsonObject reportJson(Report report, Req r) {
        JsonObject json = quakeJson(find(report.eid, ""), r);
        UserApi.User user = server.users.byId(report.userId);
        json.addProperty("rid", report.rid);
        json.addProperty("uLat", report.uLat == null ? 0 : report.uLat);
        json.addProperty("uLng", report.uLng == null ? 0 : report.uLng);
        json.add("images", GSON.toJsonTree(report.images));
        json.addProperty("avatar", user == null ? "" : user.avatar);
        json.addProperty("nickName", user == null ? "" : user.nickName);
        json.addProperty("tag", report.tag);
        json.addProperty("content", report.content);
        json.addProperty("createAt", r.time(report.createAt));
        json.addProperty("state", report.state);
        return json;
    }

    /**
     * Reports of one quake (eid or fromid) or of all, or the caller's own; sort "" (newest),
     * "distance" (reporters nearest to lat/lng first) or "mag" (largest quake first).
     */
    private JsonObject reportList(Req r, UserApi.User mine) throws ApiError {
        Quake q = find(r.get("eid"), r.get("fromid"));
        if (q == null && !(r.get("eid") + r.get("fromid")).isEmpty()) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "地震信息不存在");
        }
        List<Report> list = new ArrayList<>();
        for (Report report : reports) {
            if ((q == null || report.eid.equals(q.id)) && (mine == null || report.userId.equals(mine.userId))) {
                list.add(report);
            }
        }
        double[] at = r.latLng();
        if (r.get("sort").equals("distance") && at != null) {
            list.sort(Comparator.comparingDouble(x -> x.uLat == null ? Double.MAX_VALUE : distanceKm(at[0], at[1], x.uLat, x.uLng)));
        } else if (r.get("sort").equals("mag")) {
            list.sort(Comparator.comparingDouble((Report x) -> find(x.eid, "").mag).reversed());
        }
        JsonArray data = new JsonArray();
        for (Report report : page(list, r)) {
            data.add(reportJson(report, r));
        }
        return ok("", data, extra(r));
    }

    private JsonObject reportDetail(Req r) throws ApiError {
        String rid = r.need("rid");
        Report report = reports.stream().filter(x -> x.rid.equals(rid)).findFirst().orElse(null);
        if (report == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "报告不存在");
        }
        return ok("", reportJson(report, r), extra(r));
    }

    ////////////////////////////////////// templates and Weibo ////////////////////////////////////

    /** Add keeps what the server already has; update replaces it. Both need "{detailurl}". */
    private JsonObject template(Req r, boolean update) throws ApiError {
        String userId = r.user().userId;
        JsonObject tpl = templates.computeIfAbsent(userId, k -> new JsonObject());
        for (String key : new String[]{"tpl_earthquake", "tpl_rescue"}) {
            String value = r.get(key);
            if (value.isEmpty() || value.equals("null") || (!update && tpl.has(key))) {
                continue;
            }
            if (!value.contains("{detailurl}")) {
                throw new ApiError(CODE_ERROR_PARAM, "模板需包含{detailurl}");
            }
            tpl.addProperty(key, value);
        }
        return ok(update ? "模板已更新" : "模板已保存", tpl, null);
    }

    private JsonObject sinaAuth(UserApi.User user) throws ApiError {
        JsonObject auth = user.auths.get("SINA");
        if (auth == null) {
            throw new ApiError(CODE_NO_PERMISSION, "请先授权微博账号");
        }
        return auth;
    }

    /** Answers the tokens of the user's linked Weibo account (linked through /api/user/authAdd). */
    private JsonObject weiboRefreshAccessToken(Req r) throws ApiError {
        JsonObject auth = sinaAuth(r.user());
        JsonObject data = new JsonObject();
        data.addProperty("accessToken", auth.get("accessToken").getAsString());
        data.addProperty("refreshToken", auth.get("refreshToken").getAsString());
        return ok("", data, null);
    }

    /** Fills the user's tpl_earthquake with the quake and records the post. */
    private JsonObject weiboShare(Req r) throws ApiError {
        UserApi.User user = r.user();
        sinaAuth(user);
        Quake q = find(r.get("eid"), r.get("fromid"));
        if (q == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "地震信息不存在");
        }
        JsonObject tpl = templates.get(user.userId);
        if (tpl == null || !tpl.has("tpl_earthquake")) {
            throw new ApiError(CODE_EMPTY_PARAM, "请先设置分享模板");
        }
        String text = tpl.get("tpl_earthquake").getAsString()
                .replace("{place}", q.place).replace("{mag}", "" + q.mag).replace("{depth}", "" + q.depth)
                .replace("{time}", r.time(q.t)).replace("{lat}", "" + q.lat).replace("{lng}", "" + q.lng)
                .replace("{detailurl}", server.getBaseUrl() + "/earthquake/detail?id=" + q.id);
        JsonObject share = new JsonObject();
        share.addProperty("userId", user.userId);
        share.addProperty("eid", q.id);
        share.addProperty("text", text);
        share.addProperty("createAt", r.time(System.currentTimeMillis()));
        weiboShares.add(share);
        return ok("已分享到微博", share, null);
    }
}
