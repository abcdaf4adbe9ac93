/*
 * Stands in for the server's ad endpoints (/api/adplus/*) that cn.drabevex.adplus.special
 * .AdSpecialHttpClient and cn.drabevex.adplus.AdPlusHttpClient call: the app's own ("special")
 * ads of adplus.json, one per request for a view type (the one served least so far), the
 * events the app reports for them counted, and each user's (or device's) personal-recommend
 * choice kept.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

class AdPlusApi {
    static final Set<String> EVENTS = Set.of("requested", "opened", "clicked");

    private final List<JsonObject> specials = new ArrayList<>();
    /** specialId + "/" + event (or "served") -> how often. */
    private final Map<String, Integer> eventCounts = new LinkedHashMap<>();
    /** userId, or the device's id when nobody is signed in -> "0"/"1". */
    private final Map<String, String> personalRecommend = new LinkedHashMap<>();

    AdPlusApi(StubServer s) {
        for (JsonElement e : load("adplus.json").getAsJsonArray()) {
            specials.add(e.getAsJsonObject());
        }
        s.route("/api/adplus/adSpecial", this::adSpecial);
        s.route("/api/adplus/adSpecialOnEvent", this::adSpecialOnEvent);
        s.route("/api/adplus/rewardPersonalRecommend", this::rewardPersonalRecommend);
    }

    int eventCount(String specialId, String event) {
        return eventCounts.getOrDefault(specialId + "/" + event, 0);
    }

    private void count(String specialId, String event) {
        eventCounts.merge(specialId + "/" + event, 1, Integer::sum);
    }

    /** viewType splash_ad, banner_ad, native_ad or interstitial_ad: that type's ad served least. */
    private JsonObject adSpecial(Req r) throws ApiError {
        String viewType = r.need("viewType");
        JsonObject least = null;
        for (JsonObject special : specials) {
            if (viewType.equals(special.get("viewType").getAsString())
                    && (least == null || eventCount(id(special), "served") < eventCount(id(least), "served"))) {
                least = special;
            }
        }
        if (least == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "暂无广告");
        }
        count(id(least), "served");
        return ok("", least, null);
    }

    /** specialId: one id or several joined by ";"; event: requested, opened or clicked. */
    private JsonObject adSpecialOnEvent(Req r) throws ApiError {
        String event = r.need("event");
        if (!EVENTS.contains(event)) {
            throw new ApiError(CODE_ERROR_PARAM, "事件错误: " + event);
        }
        int counted = 0;
        for (String specialId : r.need("specialId").split(";")) {
            for (JsonObject special : specials) {
                if (id(special).equals(specialId)) {
                    count(specialId, event);
                    counted++;
                }
            }
        }
        if (counted == 0) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "广告不存在");
        }
        return ok("");
    }

    /**
     * personalRecommend 0 or 1, kept for the signed-in user, else for the device (androidId, or
     * trackUserName before the privacy policy is accepted).
     */
    private JsonObject rewardPersonalRecommend(Req r) throws ApiError {
        String value = r.need("personalRecommend");
        if (!value.equals("0") && !value.equals("1")) {
            throw new ApiError(CODE_ERROR_PARAM, "参数错误: personalRecommend");
        }
        String androidId = r.get("androidId");
        String key = !r.get("userId").isEmpty() ? r.user().userId
                : !androidId.isEmpty() && !androidId.equals("null") ? androidId : r.need("trackUserName");
        personalRecommend.put(key, value);
        JsonObject data = new JsonObject();
        data.addProperty("personalRecommend", Integer.parseInt(value));
        return ok("设置成功", data, null);
    }

    private static String id(JsonObject special) {
        return special.get("specialId").getAsString();
    }
}
