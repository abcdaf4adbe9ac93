/*
 * Stands in for the server's VIP endpoints as cn.drabevex.android.user.UserVipHttpClient calls
 * them: the VIP packages (vip.json), orders for them (created unpaid; nothing here can pay them)
 * and VIP codes (vip.json, each usable once), which make the user VIP for their days or, with
 * vipType 21, for ever; and, as cn.drabevex.adplus.AdPlusHttpClient.reward reports them, the
 * rewards of watched reward ads, each exchanged for the VIP days of vip.json's adReward. The VIP
 * screen's pages list the signed-in user's orders (/user/vipUserOrderList) and uses of combo
 * times (/user/userComboTimesReduceList: none are made here).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

class VipApi {

    private final JsonArray goods;
    /** rewardType (what the app asks the ad for), vipType, days: what one watched ad gives. */
    private final JsonObject adReward;
    private final Map<String, JsonObject> codes = new LinkedHashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private int nextOrderId = 1;

    VipApi(StubServer s) {
        JsonObject data = load("vip.json").getAsJsonObject();
        goods = data.getAsJsonArray("goods");
        adReward = data.getAsJsonObject("adReward");
        for (JsonElement e : data.getAsJsonArray("codes")) {
            codes.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
        s.route("/api/user/vipUserGoodsList", this::goodsList);
        s.route("/api/user/vipUserOrderAdd", this::orderAdd);
        s.route("/api/user/vipUserCodeUse", this::codeUse);
        s.route("/api/adplus/reward", this::adReward);
        s.page("/user/vipUserOrderList", this::orderListPage);
        s.page("/user/userComboTimesReduceList", r -> {
            r.pageUser();
            return page("套餐使用记录", rows(new ArrayList<>()));
        });
    }

    /** goodsType "" lists every package. */
    private JsonObject goodsList(Req r) {
        JsonArray data = new JsonArray();
        for (JsonElement e : goods) {
            if (r.get("goodsType").isEmpty() || r.get("goodsType").equals(e.getAsJsonObject().get("goodsType").getAsString())) {
                data.add(e);
            }
        }
        return ok("", data, null);
    }

    private JsonObject orderAdd(Req r) throws ApiError {
        UserApi.User user = r.user();
        JsonObject item = null;
        for (JsonElement e : goods) {
            if (e.getAsJsonObject().get("goodsId").getAsString().equals(r.need("payGoodsId"))) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "商品不存在");
        }
        int num = r.getInt("payGoodsNum", 0);
        if (num < 1) {
            throw new ApiError(CODE_ERROR_PARAM, "购买数量错误");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderPrefix", "VIP");
        order.addProperty("orderId", String.format("%08d", nextOrderId++));
        order.addProperty("subject", item.get("goodsName").getAsString());
        order.addProperty("body", item.get("goodsName").getAsString() + " x" + num);
        order.addProperty("payPrice", String.format("%.2f", item.get("salePrice").getAsDouble() * num));
        order.addProperty("payType", r.get("payType"));
        order.addProperty("userId", user.userId);
        order.addProperty("goodsType", item.get("goodsType").getAsString());
        order.addProperty("state", "unpaid");
        orders.put(order.get("orderId").getAsString(), order);
        return ok("订单已创建", order, null);
    }

    /** The signed-in user's orders of payGoodsType ("" all), newest first. */
    private String orderListPage(Req r) throws ApiError {
        String userId = r.pageUser().userId;
        List<String> rows = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (order.get("userId").getAsString().equals(userId)
                    && (r.get("payGoodsType").isEmpty() || r.get("payGoodsType").equals(order.get("goodsType").getAsString()))) {
                rows.add(0, escapeHtml(order.get("orderPrefix").getAsString() + order.get("orderId").getAsString() + " " + order.get("body").getAsString()
                        + " " + order.get("payPrice").getAsString() + " " + order.get("state").getAsString()));
            }
        }
        return page("会员订单", rows(rows));
    }

    /** Answers the user as a login does, so the app stores the new VIP state. */
    private JsonObject codeUse(Req r) throws ApiError {
        UserApi.User user = r.user();
        String code = r.need("vipCode").toUpperCase();
        JsonObject vip = codes.get(code);
        if (vip == null) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "兑换码不存在");
        }
        if (!usedCodes.add(code)) {
            throw new ApiError(CODE_OVER_LIMIT, "兑换码已使用");
        }
        grant(user, vip.get("vipType").getAsInt(), vip.get("days").getAsInt());
        return ok("兑换成功", UserApi.userJson(user), null);
    }

    /**
     * A reward ad watched to its end: adBaseType (the network), rewardType, rewardAmount, and
     * extra (AdPlusUtils.buildExtra) naming the user it was earned for, who must be the one
     * signed in. Only adReward's rewardType exchanges for VIP time.
     */
    private JsonObject adReward(Req r) throws ApiError {
        UserApi.User user = r.user();
        Map<String, String> extra = new HashMap<>();
        for (String pair : r.need("extra").split("&")) {
            String[] kv = pair.split("=", 2);
            extra.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        if (!user.userId.equals(extra.get("userId"))) {
            throw new ApiError(CODE_ERROR_PARAM, "奖励用户不符");
        }
        if (!r.need("rewardType").equals(adReward.get("rewardType").getAsString())) {
            throw new ApiError(CODE_ERROR_PARAM, "奖励类型错误: " + r.get("rewardType"));
        }
        int days = adReward.get("days").getAsInt();
        grant(user, adReward.get("vipType").getAsInt(), days);
        return ok("已兑换" + days + "天会员", UserApi.userJson(user), null);
    }

    /** Makes the user VIP for days more (after a running VIP of that type), or for ever with vipType 21. */
    private static void grant(UserApi.User user, int vipType, int days) {
        if (vipType == 21 || user.vipType == 21) {
            user.vipType = 21;
            user.vipExpireAt = "";
        } else {
            LocalDateTime from = LocalDateTime.now();
            if (user.vipType == vipType && !user.vipExpireAt.isEmpty()) {
                LocalDateTime expireAt = LocalDateTime.parse(user.vipExpireAt, DATE_TIME);
                from = expireAt.isAfter(from) ? expireAt : from;
            }
            user.vipType = vipType;
            user.vipExpireAt = from.plusDays(days).format(DATE_TIME);
        }
    }
}
