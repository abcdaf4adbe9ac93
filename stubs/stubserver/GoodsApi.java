/*
 * Stands in for the server's goods endpoints (/api/daogouGoods/*, /api/daogouCommon/*,
 * /api/daogouPartner/*) as the clients of cn.drabevex.dailycoupon and cn.drabevex.android.alimama
 * call them: goods lists filtered (on sale, with a coupon, Tmall, category, shop, special tab,
 * search words), sorted by the sortType of the sort tabs handed out and paged; a goods item with
 * recommendations, its extra info, detail pictures and shop; categories, hot words, search
 * suggestions; the specials, each leading to its goods; the partner record of the logged-in user
 * and the partner pages (/daogou/*) that the web screen opens. Data from goods.json; the pictures
 * are plain one-colour PNGs served at /daogou/img/. Taobao's own services are not reachable from
 * here: tao tokens and Taobao account authorisation are refused, and a converted link is the item's own.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.*;

/**
 * Reads goods.json once in the constructor into shops by id, the goods in file order, and maps
 * from each category to its name and its top-level category, then registers its routes and pages
 * on the server. Every goods list passes through items(), then list(). items() keeps goods with
 * state 1 and applies the hasCoupon and isTmall filters. list() sorts a copy by sortType, takes
 * the requested page and turns each item into JSON with goodsJson(). None of these collections is
 * changed after construction.
 */
class GoodsApi {
    /** The sort tabs of the lists: the tag comes back as sortType ("" keeps the data's order). */
    static final String[][] SORT_TABS = {{"", "综合"}, {"sales_desc", "销量"}, {"price_asc", "价格"}, {"coupon_desc", "券额"}};
    static final String TAOBAO_AUTH_REFUSED = "淘宝授权失败，请稍后再试";

    static class Shop {
        String shopId;
        String shopName;
        String shopType;
        double dsrScore;
        double serviceScore;
        double shipScore;
    }

    static class Item {
        String itemId;
        String goodsName;
        String categoryId;
        String shopId;
        String description;
        double salePrice;
        int saleQty;
        double couponValue;
        double couponCondition;
        int couponDays;
        int couponTotal;
        int couponReceived;
        double fanLiPercent;
        int pics;
        int state;

        /** As GoodsUtils.getCouponedPrice: the coupon off the price, unless it takes all of it. */
        double couponedPrice() {
            double price = salePrice - Math.max(couponValue, 0);
            return price > 0 ? price : salePrice;
        }
    }

    private final StubServer server;
    private final JsonObject data;
    private final Map<String, Shop> shops = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();
    /** Each category's top-level category (a top-level one maps to itself). */
    private final Map<String, String> topCategory = new LinkedHashMap<>();
    private final Map<String, String> categoryNames = new LinkedHashMap<>();

    GoodsApi(StubServer s) {
        server = s;
        data = load("goods.json").getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("shops")) {
            Shop shop = GSON.fromJson(e, Shop.class);
            shops.put(shop.shopId, shop);
        }
        for (JsonElement e : data.getAsJsonArray("goods")) {
            items.add(GSON.fromJson(e, Item.class));
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject top = e.getAsJsonObject();
            String topId = top.get("categoryId").getAsString();
            topCategory.put(topId, topId);
            categoryNames.put(topId, top.get("categoryName").getAsString());
            for (JsonElement sub : top.getAsJsonArray("subList")) {
                topCategory.put(sub.getAsJsonObject().get("categoryId").getAsString(), topId);
                categoryNames.put(sub.getAsJsonObject().get("categoryId").getAsString(), sub.getAsJsonObject().get("categoryName").getAsString());
            }
        }
        s.route("/api/daogouCommon/init", this::init);
        s.route("/api/daogouCommon/hotWords", this::hotWords);
        s.route("/api/daogouCommon/searchSuggestionList", this::suggestions);
        s.route("/api/daogouCommon/createTaoToken", r -> {
            throw new ApiError(CODE_ERROR, "淘口令服务暂不可用");
        });
        s.route("/api/daogouGoods/goodsList", r -> list(r, items(r, i -> true), sortTabs()));
        s.route("/api/daogouGoods/goodsSearchV3", this::search);
        s.route("/api/daogouGoods/goodsDetailV3", this::detail);
        s.route("/api/daogouGoods/goodsExtraInfo", r -> ok("", goodsJson(item(r.need("itemId")), r), null));
        s.route("/api/daogouGoods/goodsDetailPics", this::detailPics);
        s.route("/api/daogouGoods/shopInfo", r -> ok("", shopJson(shops.get(item(r.need("itemId")).shopId)), null));
        s.route("/api/daogouGoods/virtualCategoryList", this::categoryList);
        s.route("/api/daogouGoods/virtualCategoryGoodsList", this::categoryGoodsList);
        s.route("/api/daogouGoods/shopGoodsList", this::shopGoodsList);
        s.route("/api/daogouGoods/specialList", this::specialList);
        s.route("/api/daogouGoods/specialGoodsList", this::specialGoodsList);
        s.route("/api/daogouGoods/alimamaUlandUrl", this::ulandUrl);
        s.route("/api/daogouPartner/partnerInfo", this::partnerInfo);
        s.route("/api/daogouPartner/applyPartnerByCode", r -> {
            r.user();
            throw new ApiError(CODE_ERROR, TAOBAO_AUTH_REFUSED);
        });
        s.page("/daogou/partner", this::partnerPage);
        s.page("/daogou/partnerApply", r -> {
            r.pageUser();
            return page("申请合伙人", "<form action=\"/daogou/partnerTaobaoAuth\"><button type=\"submit\">申请合伙人</button></form>");
        });
        s.page("/daogou/partnerTaobaoAuth", r -> {
            r.pageUser();
            throw new ApiError(CODE_ERROR, TAOBAO_AUTH_REFUSED);
        });
        // Nobody here is a partner: no fans, no orders, no money to withdraw.
        s.page("/daogou/partnerFansList", r -> {
            r.pageUser();
            return page("我的粉丝", rows(new ArrayList<>()));
        });
        s.page("/daogou/partnerOrderList", r -> {
            r.pageUser();
            return page("我的订单", rows(new ArrayList<>()));
        });
        s.page("/daogou/partnerWithdraw", r -> {
            r.pageUser();
            if (!r.get("amount").isEmpty()) {
                throw new ApiError(CODE_OVER_LIMIT, "可提现金额不足");
            }
            return page("提现", "<form><input name=\"amount\" type=\"number\" step=\"0.01\" max=\"0\"><button type=\"submit\">提现</button></form>");
        });
    }

    ////////////////////////////////////////// the goods //////////////////////////////////////////

    private Item item(String itemId) throws ApiError {
        for (Item item : items) {
            if (item.itemId.equals(itemId)) {
                return item;
            }
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "商品不存在");
    }

    private String image(String name) {
        return server.getBaseUrl() + "/daogou/img/" + name + ".png";
    }

    private JsonObject goodsJson(Item item, Req r) {
        Shop shop = shops.get(item.shopId);
        JsonObject json = new JsonObject();
        json.addProperty("itemId", item.itemId);
        json.addProperty("goodsName", item.goodsName);
        JsonArray img = new JsonArray();
        for (int i = 1; i <= item.pics; i++) {
            img.add(image(item.itemId + "_" + i));
        }
        json.add("img", img);
        json.addProperty("description", item.description);
        json.addProperty("itemMarketType", shop.shopType);
        json.addProperty("shopId", shop.shopId);
        json.addProperty("shopName", shop.shopName);
        json.addProperty("shopUrl", "https://shop" + shop.shopId + ".taobao.com");
        json.addProperty("salePrice", item.salePrice);
        json.addProperty("saleQty", item.saleQty);
        json.addProperty("state", item.state);
        json.addProperty("click_url", "https://item.taobao.com/item.htm?id=" + item.itemId);
        json.addProperty("fanLiPercent", item.fanLiPercent);
        json.addProperty("commissionMoney", Math.round(item.couponedPrice() * item.fanLiPercent) / 100.0);
        if (item.couponValue > 0) {
            // The coupon runs from today to the end of its last day, in the caller's zone.
            LocalDate today = LocalDate.now(r.zone());
            json.addProperty("couponValue", item.couponValue);
            json.addProperty("couponCondition", item.couponCondition);
            json.addProperty("couponStartTime", today.atStartOfDay().format(DATE_TIME));
            json.addProperty("couponEndTime", today.plusDays(item.couponDays).atStartOfDay().minusSeconds(1).format(DATE_TIME));
            json.addProperty("couponReceiveQty", item.couponReceived);
            json.addProperty("couponRemainedQty", item.couponTotal - item.couponReceived);
            json.addProperty("couponActivityId", "A" + item.itemId);
            json.addProperty("coupon_click_url", "https://uland.taobao.com/coupon/edetail?itemId=" + item.itemId + "&activityId=A" + item.itemId);
        }
        return json;
    }

    private JsonObject shopJson(Shop shop) {
        JsonObject json = GSON.toJsonTree(shop).getAsJsonObject();
        json.addProperty("sellerId", shop.shopId);
        json.addProperty("shopLogo", image("shop_" + shop.shopId));
        json.addProperty("shopUrl", "https://shop" + shop.shopId + ".taobao.com");
        json.addProperty("tmall", "天猫".equals(shop.shopType) ? 1 : 0);
        return json;
    }

    /** The goods on sale that pass the request's coupon and Tmall filters and the given test. */
    private List<Item> items(Req r, Predicate<Item> test) {
        List<Item> list = new ArrayList<>();
        for (Item item : items) {
            if (item.state == 1 && test.test(item)
                    && (!r.get("hasCoupon").equals("1") || item.couponValue > 0)
                    && (!r.get("isTmall").equals("1") || "天猫".equals(shops.get(item.shopId).shopType))) {
                list.add(item);
            }
        }
        return list;
    }

    /** The page of the list in the request's sortType, with this extra. */
    private JsonObject list(Req r, List<Item> list, JsonObject extra) throws ApiError {
        Comparator<Item> order;
        switch (r.get("sortType")) {
            case "":
                order = (a, b) -> 0;
                break;
            case "sales_desc":
                order = Comparator.comparingInt((Item i) -> i.saleQty).reversed();
                break;
            case "price_asc":
                order = Comparator.comparingDouble(Item::couponedPrice);
                break;
            case "coupon_desc":
                order = Comparator.comparingDouble((Item i) -> i.couponValue).reversed();
                break;
            default:
                throw new ApiError(CODE_ERROR_PARAM, "排序方式错误");
        }
        List<Item> sorted = new ArrayList<>(list);
        sorted.sort(order);
        JsonArray page = new JsonArray();
        for (Item item : page(sorted, r)) {
            page.add(goodsJson(item, r));
        }
        return ok("", page, extra);
    }

    private static JsonObject sortTabs() {
        JsonArray tabs = new JsonArray();
        for (String[] tab : SORT_TABS) {
            JsonObject json = new JsonObject();
            json.addProperty("tag", tab[0]);
            json.addProperty("text", tab[1]);
            tabs.add(json);
        }
        JsonObject extra = new JsonObject();
        extra.add("sortTabList", tabs);
        return extra;
    }

    private static JsonObject category(String categoryId, String categoryName) {
        JsonObject json = new JsonObject();
        json.addProperty("categoryId", categoryId);
        json.addProperty("categoryName", categoryName);
        return json;
    }

    //////////////////////////////////////////// lists /////////////////////////////////////////////

    /** The featured goods in the data's order, with the top-level categories for the grid. */
    private JsonObject init(Req r) throws ApiError {
        JsonArray categories = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject top = e.getAsJsonObject();
            JsonObject json = category(top.get("categoryId").getAsString(), top.get("categoryName").getAsString());
            json.addProperty("logo", image("category_" + top.get("categoryId").getAsString()));
            categories.add(json);
        }
        JsonObject extra = new JsonObject();
        extra.add("categoryList", categories);
        return list(r, items(r, i -> true), extra);
    }

    /** Goods whose name, shop or category holds every word of searchInfo (any case). */
    private JsonObject search(Req r) throws ApiError {
        String[] words = r.need("searchInfo").toLowerCase(Locale.ROOT).split("\\s+");
        List<Item> found = items(r, item -> {
            String text = (item.goodsName + " " + shops.get(item.shopId).shopName + " " + categoryNames.get(item.categoryId)
                    + " " + categoryNames.get(topCategory.get(item.categoryId))).toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        });
        JsonObject extra = sortTabs();
        int count = Math.min(Math.max(r.getInt("count", 20), 1), 500);
        extra.addProperty("totalPage", (found.size() + count - 1) / count);
        return list(r, found, extra);
    }

    /** A category's goods (a top-level one takes in its sub-categories, shown as a grid). */
    private JsonObject categoryGoodsList(Req r) throws ApiError {
        String categoryId = r.need("categoryId");
        if (!topCategory.containsKey(categoryId)) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "分类不存在");
        }
        JsonObject extra = sortTabs();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("categoryId").getAsString().equals(categoryId)) {
                JsonArray subs = new JsonArray();
                for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("subList")) {
                    JsonObject json = sub.getAsJsonObject().deepCopy();
                    json.addProperty("logo", image("category_" + json.get("categoryId").getAsString()));
                    subs.add(json);
                }
                extra.add("categoryList", subs);
            }
        }
        return list(r, items(r, item -> item.categoryId.equals(categoryId) || topCategory.get(item.categoryId).equals(categoryId)), extra);
    }

    private JsonObject shopGoodsList(Req r) throws ApiError {
        String shopId = r.need("shopId");
        if (!shops.containsKey(shopId)) {
            throw new ApiError(CODE_CONTENT_NOT_EXIST, "店铺不存在");
        }
        return list(r, items(r, item -> item.shopId.equals(shopId)), sortTabs());
    }

    /** A special as Special reads it: its banner, and a tap opens its goods (SpecialGoodsListActivity). */
    private JsonObject specialJson(JsonObject special) {
        JsonObject json = special.deepCopy();
        json.remove("tabs");
        String specialId = json.get("specialId").getAsString();
        json.addProperty("title", json.get("specialName").getAsString());
        json.addProperty("banner", image("special_" + specialId));
        json.addProperty("type", "class");
        json.addProperty("action", "cn.drabevex.dailycoupon.ui.special.SpecialGoodsListActivity");
        json.addProperty("args", "specialId=" + specialId);
        json.addProperty("appid", "");
        json.addProperty("ghid", "");
        return json;
    }

    /** The specials in the data's order. */
    private JsonObject specialList(Req r) {
        List<JsonObject> specials = new ArrayList<>();
        data.getAsJsonArray("specials").forEach(e -> specials.add(specialJson(e.getAsJsonObject())));
        JsonArray list = new JsonArray();
        page(specials, r).forEach(list::add);
        return ok("", list, null);
    }

    /** A special's goods of one tab ("all", or a top-level category id); its info and tabs. */
    private JsonObject specialGoodsList(Req r) throws ApiError {
        String specialId = r.need("specialId");
        for (JsonElement e : data.getAsJsonArray("specials")) {
            JsonObject special = e.getAsJsonObject();
            if (!special.get("specialId").getAsString().equals(specialId)) {
                continue;
            }
            String tab = r.get("specialTab").isEmpty() ? "all" : r.get("specialTab");
            JsonArray tabs = new JsonArray();
            boolean known = false;
            for (JsonElement t : special.getAsJsonArray("tabs")) {
                JsonObject json = t.getAsJsonObject().deepCopy();
                json.addProperty("id", specialId);
                tabs.add(json);
                known |= json.get("tab").getAsString().equals(tab);
            }
            if (!known) {
                throw new ApiError(CODE_ERROR_PARAM, "专题分组不存在");
            }
            JsonObject extra = new JsonObject();
            extra.add("specialInfo", specialJson(special));
            extra.add("specialTabList", tabs);
            return list(r, items(r, item -> tab.equals("all") || topCategory.get(item.categoryId).equals(tab)), extra);
        }
        throw new ApiError(CODE_CONTENT_NOT_EXIST, "专题不存在");
    }

    ////////////////////////////////////////// one item ///////////////////////////////////////////

    /** The item, with up to 4 others of its category on sale, best sellers first. */
    private JsonObject detail(Req r) throws ApiError {
        Item item = item(r.need("itemId"));
        List<Item> others = new ArrayList<>();
        for (Item other : items) {
            if (other != item && other.state == 1 && topCategory.get(other.categoryId).equals(topCategory.get(item.categoryId))) {
                others.add(other);
            }
        }
        others.sort(Comparator.comparingInt((Item i) -> i.saleQty).reversed());
        JsonArray recommend = new JsonArray();
        others.stream().limit(4).forEach(other -> recommend.add(goodsJson(other, r)));
        JsonObject extra = new JsonObject();
        extra.add("recommendGoodsList", recommend);
        return ok("", goodsJson(item, r), extra);
    }

    private JsonObject detailPics(Req r) throws ApiError {
        Item item = item(r.need("itemId"));
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= item.pics; i++) {
            JsonObject json = new JsonObject();
            json.addProperty("img", image(item.itemId + "_d" + i));
            json.addProperty("width", 750);
            json.addProperty("height", 500);
            pics.add(json);
        }
        return ok("", pics, null);
    }

    /**
     * The item's links as they are: the coupon page (when it has a coupon) and the item page.
     * Taobao's link conversion and tao tokens are not reachable, so no taoToken comes back.
     */
    private JsonObject ulandUrl(Req r) throws ApiError {
        JsonObject goods = goodsJson(item(r.need("itemId")), r);
        JsonObject json = new JsonObject();
        json.addProperty("ulandUrl", goods.has("coupon_click_url") ? goods.get("coupon_click_url").getAsString() : "");
        json.addProperty("clickUrl", goods.get("click_url").getAsString());
        json.addProperty("commissionRate", goods.get("fanLiPercent").getAsDouble());
        for (String key : new String[]{"couponValue", "couponCondition", "couponStartTime", "couponEndTime"}) {
            if (goods.has(key)) {
                json.add(key, goods.get(key));
            }
        }
        return ok("", json, null);
    }

    ///////////////////////////////////////// the rest //////////////////////////////////////////

    private JsonObject hotWords(Req r) {
        JsonObject json = new JsonObject();
        List<String> words = new ArrayList<>();
        data.getAsJsonArray("hotWords").forEach(e -> words.add(e.getAsString()));
        json.addProperty("hotWords", String.join(";", words));
        return ok("", json, null);
    }

    /** Up to 10 hot words, category names and goods names that hold the keyword. */
    private JsonObject suggestions(Req r) throws ApiError {
        String keyword = r.need("keyword").toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        List<String> candidates = new ArrayList<>();
        data.getAsJsonArray("hotWords").forEach(e -> candidates.add(e.getAsString()));
        candidates.addAll(categoryNames.values());
        items.forEach(item -> candidates.add(item.goodsName));
        for (String text : candidates) {
            if (text.toLowerCase(Locale.ROOT).contains(keyword) && !found.contains(text) && found.size() < 10) {
                found.add(text);
            }
        }
        JsonArray json = new JsonArray();
        for (String text : found) {
            JsonObject kw = new JsonObject();
            kw.addProperty("kw", text);
            json.add(kw);
        }
        return ok("", json, null);
    }

    private JsonObject categoryList(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject json = e.getAsJsonObject().deepCopy();
            for (JsonElement sub : json.getAsJsonArray("subList")) {
                sub.getAsJsonObject().addProperty("logo", image("category_" + sub.getAsJsonObject().get("categoryId").getAsString()));
            }
            json.add("topBannerList", new JsonArray());
            list.add(json);
        }
        return ok("", list, null);
    }

    /**
     * The signed-in user's partner record. Nobody here is a partner: no PID, no relation with a
     * Taobao account, no commission rate, and no orders, so every figure is 0.
     */
    private JsonObject partnerInfo(Req r) throws ApiError {
        return ok("", partnerJson(r.user()), null);
    }

    private static JsonObject partnerJson(UserApi.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.userId);
        for (String key : new String[]{"todayPreCommission", "curMonthPreCommission", "lastMonthPreCommission", "lastMonthPreSettlement", "fansQty"}) {
            json.addProperty(key, 0);
        }
        for (String key : new String[]{"pid", "relation_id", "relation_pid", "special_id", "enRate", "qqGrooupNumber"}) {
            json.addProperty(key, "");
        }
        return json;
    }

    /** The partner record of the page's user, field by field. */
    private String partnerPage(Req r) throws ApiError {
        StringBuilder html = new StringBuilder("<table>");
        for (Map.Entry<String, JsonElement> e : partnerJson(r.pageUser()).entrySet()) {
            html.append("<tr><td>").append(e.getKey()).append("</td><td>").append(escapeHtml(e.getValue().getAsString())).append("</td></tr>");
        }
        return page("合伙人中心", html.append("</table>"));
    }

    /** GET /daogou/img/NAME.png: a 16x16 PNG of one colour, picked from the name. */
    void serveImage(HttpExchange ex, String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x808080 | (path.hashCode() & 0x7F7F7F);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
    }
}
