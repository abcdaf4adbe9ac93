/*
 * Builds the HTTP requests for goods listing, search, detail, shop, suggestion and hot-word data,
 * and runs the lookups that fall back from one source to the next. The POST helpers only fill in
 * parameters on top of the base map from ArgsParseUtils.parseArgs and return the EasyHttpPost
 * builder, so the caller decides when and how to run it. The asynchronous helpers chain RxJava map
 * stages that each either pass a successful event through or query the next source. Their blocking
 * calls run on the io scheduler, and the consumer always gets exactly one event on the main
 * thread, with code 0 on success and code -1 on failure.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.alimama.AliMamaHttpClient;
import cn.drabevex.dailycoupon.ui.shop.Shop;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Every member is static and the class keeps no fields, so calls share no state apart from the
 * preferences read for the User-Agent header.
 */
public class GoodsHttpClient {

    /**
     * Nothing in this method sends the request; it returns the configured POST builder for the
     * caller to run.
     */
    public static EasyHttpPost init(Context context, int count, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        args.put("count", count + "");
        // Page numbers below 1 are clamped, so page 0 or -3 is sent as "1", while page 2 is sent
        // as "2"; count is passed through unchecked.
        args.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context)
                .url("/api/daogouCommon/init")
                .params(args);
    }

    /**
     * Same base arguments and page clamping as init, plus the listing filters.
     */
    public static EasyHttpPost goodsList(Context context, String goodsType, String sortType, int count, int page) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        // hasCoupon is derived from goodsType rather than passed in: "coupon" gives "1", and any
        // other value, including null, gives "0".
        args.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        // Concatenating with an empty string turns a null goodsType or sortType into the literal
        // text null rather than leaving the key out.
        args.put("goodsType", goodsType + "");
        args.put("sortType", sortType + "");
        args.put("count", count + "");
        args.put("page", page < 1 ? "1" : page + "");
        return EasyHttp.post(context)
                .url("/api/daogouGoods/goodsList")
                .params(args);
    }

    /**
     * Same parameters as goodsList plus isTmall, searchInfo and totalPage; the string values go
     * through the same empty-string concatenation, so null arrives as the text null.
     */
    public static EasyHttpPost goodsSearchListV3(Context context, String isTmall, String goodsType, String sortType, String searchInfo, int count, int page, int totalPage) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        args.put("isTmall", isTmall + "");
        args.put("hasCoupon", TextUtils.equals(goodsType, "coupon") ? "1" : "0");
        args.put("goodsType", goodsType + "");
        args.put("sortType", sortType + "");
        args.put("searchInfo", searchInfo + "");
        args.put("count", count + "");
        args.put("page", page < 1 ? "1" : page + "");
        // totalPage is clamped the same way as page, so 0 becomes "1".
        args.put("totalPage", totalPage < 1 ? "1" : totalPage + "");
        return EasyHttp.post(context)
                .url("/api/daogouGoods/goodsSearchV3")
                .params(args);
    }

    public static EasyHttpPost goodsDetailV3(Context context, String itemId) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(context);
        // A null or empty itemId is sent as an empty string rather than the text null, unlike the
        // string parameters in the list methods.
        args.put("itemId", TextUtils.isEmpty(itemId) ? "" : itemId);
        return EasyHttp.post(context)
                .url("/api/daogouGoods/goodsDetailV3")
                .params(args);
    }

    /**
     * Fetches extra detail for one item in two stages: the app's own endpoint first, then an
     * external product endpoint only if the first result is not a success with data.
     */
    public static void goodsExtraInfo(final Context activity, final String itemId, final Consumer<EasyObjectEvent<Goods>> consumer) {
        Observable.just(itemId)
                .map(new Function<String, EasyObjectEvent<Goods>>() {
                    // First stage: a blocking GET whose parsed body becomes an EasyObjectEvent of
                    // Goods. The Observable argument s is ignored and the captured itemId is used.
                    @Override
                    public EasyObjectEvent<Goods> apply(String s) throws Throwable {
                        EasyObjectEvent<Goods> event = EasyHttp.get(activity)
                                .url("/api/daogouGoods/goodsExtraInfo?itemId=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                                .executeToEasyObject(Goods.class);

                        // A null result is replaced with a code -1 event so that the next stage
                        // always receives an event to test.
                        if (event == null) {
                            return new EasyObjectEvent<Goods>(-1, "", null, null);
                        }

                        // When the goods carry a shop id, a Shop is built from the goods fields
                        // and attached as event.extra, so callers can get shop basics without a
                        // separate shop call.
                        if (event.data != null && !TextUtils.isEmpty(event.data.getShopId())) {
                            Shop shop = new Shop();
                            shop.setShopId(event.data.getShopId());
                            shop.setShopName(event.data.getShopName());
                            // The goods response carries no logo or scores, so these are filled
                            // with an empty logo and zero scores.
                            shop.setShopLogo("");
                            shop.setShopType(event.data.getItemMarketType());
                            shop.setShopUrl(event.data.getShopUrl());
                            shop.setDsrScore(0);
                            shop.setServiceScore(0);
                            shop.setShipScore(0);
                            event.extra = shop;
                        }

                        return event;
                    }
                })
                .map(new Function<EasyObjectEvent<Goods>, EasyObjectEvent<Goods>>() {
                    // Second stage: a first-stage event that has code 0 and non-null data is
                    // returned unchanged, extra included. Anything else triggers the fallback
                    // request.
                    @Override
                    public EasyObjectEvent<Goods> apply(EasyObjectEvent<Goods> event) throws Throwable {
                        if (event != null && event.code == 0 && event.data != null) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(activity)
                                .url("http://newapi.tkjidi.com/api/tkcms/product/url?taobao_id=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(activity, "user_agent", ""))
                                .executeToJson();

                        // The status is read with -1 as the default and turned into a string, so a
                        // numeric 200 gives "200" and passes, while a missing status gives "-1"
                        // and fails.
                        if (GsonUtils.hasJsonObject(jsonObject, "data")
                                && "200".equals(GsonUtils.get(jsonObject, "status", -1) + "")) {
                            jsonObject = GsonUtils.getJsonObject(jsonObject, "data");
                            // The Goods is built only from data.goodsInfo. Each optional field is
                            // copied only when present, so absent keys leave the Goods defaults
                            // untouched.
                            if (GsonUtils.hasJsonObject(jsonObject, "goodsInfo")) {
                                jsonObject = GsonUtils.getJsonObject(jsonObject, "goodsInfo");
                                if (jsonObject != null) {
                                    Goods goods = new Goods();
                                    if (GsonUtils.has(jsonObject, "taobao_id")) {
                                        goods.setItemId(GsonUtils.get(jsonObject, "taobao_id", ""));
                                    }
                                    if (GsonUtils.has(jsonObject, "guid_content")) {
                                        goods.setDescription(GsonUtils.get(jsonObject, "guid_content", ""));
                                    }
                                    if (GsonUtils.has(jsonObject, "video_url")) {
                                        goods.setVideoUrl(GsonUtils.get(jsonObject, "video_url", ""));
                                    }
                                    // Coupon fields are filled only when couponLink contains
                                    // activityId. Otherwise the goods is still returned with code
                                    // 0 but without coupon data.
                                    if (GsonUtils.has(jsonObject, "couponLink")
                                            && GsonUtils.get(jsonObject, "couponLink", "").contains("activityId")) {
                                        String couponUrl = GsonUtils.get(jsonObject, "couponLink", "");
                                        // The activity id is read from the query string after the
                                        // first '?'. For a link such as x?a=1&activityId=7 this
                                        // parses a=1&activityId=7 and yields 7. With no '?',
                                        // indexOf gives -1, so substring(0) parses the whole link.
                                        String couponActivityId = ArgsParseUtils.parseArgs(couponUrl.substring(couponUrl.indexOf("?") + 1)).get("activityId");
                                        goods.setCouponUrl(couponUrl);
                                        goods.setCouponActivityId(couponActivityId);
                                        // The defaults of -1.0 mark a coupon value or condition
                                        // that is missing from the response.
                                        goods.setCouponValue(GsonUtils.get(jsonObject, "quan_fee", -1.0));
                                        goods.setCouponCondition(GsonUtils.get(jsonObject, "shoujia", -1.0));
                                        // The response has no start time, so the current local
                                        // time, formatted as yyyy-MM-dd HH:mm:ss, is used instead.
                                        goods.setCouponStartTime(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                                        // The end date gets a midnight time appended, so
                                        // 2024-05-01 becomes 2024-05-01 00:00:00. A missing field
                                        // yields just " 00:00:00".
                                        goods.setCouponEndTime(GsonUtils.get(jsonObject, "coupon_time_end", "") + " 00:00:00");
                                        // Remaining and received quantities are not in this
                                        // response and are set to zero.
                                        goods.setCouponRemainedQty(0);
                                        goods.setCouponReceiveQty(0);
                                    }

                                    // The fallback success event carries an empty string as extra
                                    // rather than a Shop.
                                    return new EasyObjectEvent<>(0, "", goods, "");
                                }
                            }
                        }

                        // Reached when any level of the fallback JSON is missing or the status is
                        // not 200.
                        return new EasyObjectEvent<>(-1, "", null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    // Any exception thrown in either stage, such as a failed request or an
                    // unexpected JSON shape, is turned into a code -1 event carrying the exception
                    // message. The consumer therefore always gets an event and never an error.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        consumer.accept(new EasyObjectEvent(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * Loads the description image list for an item, trying three sources in order and stopping at
     * the first one that yields a non-empty list.
     */
    public static void goodsDetailImageList(final Context context, final String itemId, final Consumer<EasyListEvent<JsonObject>> consumer) {
        Observable.just(itemId)
                .map(new Function<String, EasyListEvent<JsonObject>>() {
                    // The app's own endpoint is tried first; its data array is converted into
                    // JsonObject entries without any reshaping.
                    @Override
                    public EasyListEvent<JsonObject> apply(String s) throws Throwable {
                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("/api/daogouGoods/goodsDetailPics?itemId=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonArray(jsonObject, "data")) {
                            List<JsonObject> list = GsonUtils.fromJsonArray(jsonObject.get("data"), JsonObject.class);
                            // An empty array counts as failure, so an empty list makes the next
                            // source run.
                            if (list != null && list.size() > 0) {
                                return new EasyListEvent<JsonObject>(0, "", list, null);
                            }
                        }

                        return new EasyListEvent<JsonObject>(-1, "", null, null);
                    }
                })
                .map(new Function<EasyListEvent<JsonObject>, EasyListEvent<JsonObject>>() {
                    // Second source, used only when the first did not succeed. The image list sits
                    // under msg.desc.desc_list.
                    @Override
                    public EasyListEvent<JsonObject> apply(EasyListEvent<JsonObject> event) throws Throwable {
                        if (event != null && event.code == 0 && event.list != null) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonObject(jsonObject, "msg")) {
                            jsonObject = GsonUtils.getJsonObject(jsonObject, "msg");
                            if (GsonUtils.hasJsonObject(jsonObject, "desc")) {
                                jsonObject = GsonUtils.getJsonObject(jsonObject, "desc");
                                if (GsonUtils.hasJsonArray(jsonObject, "desc_list")) {
                                    JsonArray descList = GsonUtils.getJsonArray(jsonObject, "desc_list");
                                    if (descList != null) {
                                        List<JsonObject> imageList = new ArrayList<>();

                                        // Each entry is rebuilt under the keys img, width and
                                        // height from its url, w and h fields. Missing values
                                        // become an empty string or -1, so {"url":"u","w":750}
                                        // becomes {"img":"u","width":750,"height":-1}.
                                        for (int i = 0; i < descList.size(); i++) {
                                            JsonObject imageObject = new JsonObject();
                                            // getAsJsonObject throws if an entry is not an object;
                                            // the error handler below turns that into a code -1
                                            // event.
                                            imageObject.addProperty("img", GsonUtils.get(descList.get(i).getAsJsonObject(), "url", ""));
                                            imageObject.addProperty("width", GsonUtils.get(descList.get(i).getAsJsonObject(), "w", -1));
                                            imageObject.addProperty("height", GsonUtils.get(descList.get(i).getAsJsonObject(), "h", -1));
                                            imageList.add(imageObject);
                                        }

                                        if (imageList.size() > 0) {
                                            return new EasyListEvent<JsonObject>(0, "", imageList, null);
                                        }
                                    }
                                }
                            }
                        }

                        return new EasyListEvent<JsonObject>(-1, "", null, null);
                    }
                })
                .map(new Function<EasyListEvent<JsonObject>, EasyListEvent<JsonObject>>() {
                    // Third source, used only when both earlier sources failed.
                    @Override
                    public EasyListEvent<JsonObject> apply(EasyListEvent<JsonObject> event) throws Throwable {
                        if (event != null && event.code == 0 && event.list != null) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("http://cmsjapi.ffquan.cn/api/goods/get-goods-detail-img?goodsId=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        // Here data holds the list as a JSON string rather than an array, so it is
                        // read as text and parsed separately.
                        if (GsonUtils.has(jsonObject, "data")) {
                            String imageListString = GsonUtils.get(jsonObject, "data", "");
                            // The text is parsed only when it starts with "[{", so an empty
                            // string, "[]" or an array of non-objects is treated as failure.
                            if (!TextUtils.isEmpty(imageListString) && imageListString.startsWith("[{")) {
                                List<JsonObject> imageList = GsonUtils.fromJsonArray(imageListString, JsonObject.class);
                                if (imageList != null && imageList.size() > 0) {
                                    return new EasyListEvent<JsonObject>(0, "", imageList, null);
                                }
                            }
                        }

                        return new EasyListEvent<JsonObject>(-1, "", null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    // Failures in any of the three stages reach the consumer as a single code -1
                    // list event carrying the exception message.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        consumer.accept(new EasyListEvent<JsonObject>(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * Loads shop information for an item from three sources in turn, each stage returning the
     * previous success unchanged.
     */
    public static void goodsShopInfo(final Context context, final String itemId, final Consumer<EasyObjectEvent<Shop>> consumer) {
        Observable.just(itemId)
                .map(new Function<String, EasyObjectEvent<Shop>>() {
                    // First source: data is deserialized straight into a Shop.
                    @Override
                    public EasyObjectEvent<Shop> apply(String s) throws Throwable {
                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("/api/daogouGoods/shopInfo?itemId=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonObject(jsonObject, "data")) {
                            Shop goodsShop = GsonUtils.fromJson(jsonObject.get("data"), Shop.class);
                            if (goodsShop != null) {
                                // When the deserialized shop id is empty, the seller id is used in
                                // its place, and the shop type is set only in that case. A tmall
                                // value of 1 gives the first fixed label, and any other value,
                                // including a missing one read as -1, gives the second.
                                if (TextUtils.isEmpty(goodsShop.getShopId())) {
                                    goodsShop.setShopId(goodsShop.getSellerId());
                                    goodsShop.setShopType(GsonUtils.get(GsonUtils.getJsonObject(jsonObject, "data"), "tmall", -1) == 1 ? "天猫" : "淘宝");
                                }
                                return new EasyObjectEvent<>(0, "", goodsShop, null);
                            }
                        }

                        return new EasyObjectEvent<>(-1, "", null, null);
                    }
                })
                .map(new Function<EasyObjectEvent<Shop>, EasyObjectEvent<Shop>>() {
                    // Second source, used only when the first result is not code 0 with a Shop.
                    // The shop sits at msg.sell.shop_get_response.shop and is mapped field by
                    // field.
                    @Override
                    public EasyObjectEvent<Shop> apply(EasyObjectEvent<Shop> event) throws Throwable {
                        if (event != null && event.code == 0 && event.data != null) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/desc/new?itemid=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonObject(jsonObject, "msg")) {
                            jsonObject = GsonUtils.getJsonObject(jsonObject, "msg");
                            if (GsonUtils.hasJsonObject(jsonObject, "sell")) {
                                jsonObject = GsonUtils.getJsonObject(jsonObject, "sell");
                                if (GsonUtils.hasJsonObject(jsonObject, "shop_get_response")) {
                                    jsonObject = GsonUtils.getJsonObject(jsonObject, "shop_get_response");
                                    if (GsonUtils.hasJsonObject(jsonObject, "shop")) {
                                        jsonObject = GsonUtils.getJsonObject(jsonObject, "shop");
                                        if (jsonObject != null) {
                                            Shop goodsShop = new Shop();
                                            goodsShop.setShopId(GsonUtils.get(jsonObject, "sid", ""));
                                            goodsShop.setShopName(GsonUtils.get(jsonObject, "title", ""));
                                            goodsShop.setShopLogo(GsonUtils.get(jsonObject, "pic_path", ""));
                                            // Here the shop type comes from a boolean mall flag
                                            // instead of a numeric tmall flag; a missing flag
                                            // defaults to false and gives the second label.
                                            goodsShop.setShopType(GsonUtils.get(jsonObject, "mall", false) ? "天猫" : "淘宝");
                                            goodsShop.setShopUrl(GsonUtils.get(jsonObject, "shopUrl", ""));
                                            // All three scores are read from the nested shop_score
                                            // object and default to 0.0 when absent.
                                            goodsShop.setDsrScore(GsonUtils.get(GsonUtils.getJsonObject(jsonObject, "shop_score"), "item_score", 0.0));
                                            goodsShop.setServiceScore(GsonUtils.get(GsonUtils.getJsonObject(jsonObject, "shop_score"), "service_score", 0.0));
                                            goodsShop.setShipScore(GsonUtils.get(GsonUtils.getJsonObject(jsonObject, "shop_score"), "delivery_score", 0.0));
                                            return new EasyObjectEvent<>(0, "", goodsShop, null);
                                        }
                                    }
                                }
                            }
                        }

                        return new EasyObjectEvent<>(-1, "", null, null);
                    }
                })
                .map(new Function<EasyObjectEvent<Shop>, EasyObjectEvent<Shop>>() {
                    // Third source: parsed exactly like the first, with the same seller-id and
                    // tmall fallback, but from a different endpoint.
                    @Override
                    public EasyObjectEvent<Shop> apply(EasyObjectEvent<Shop> event) throws Throwable {
                        if (event != null && event.code == 0 && event.data != null) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("http://cmsjapi.ffquan.cn/api/goods/get-goods-shop-info?goodsId=" + itemId)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonObject(jsonObject, "data")) {
                            Shop goodsShop = GsonUtils.fromJson(jsonObject.get("data"), Shop.class);
                            if (goodsShop != null) {
                                if (TextUtils.isEmpty(goodsShop.getShopId())) {
                                    goodsShop.setShopId(goodsShop.getSellerId());
                                    goodsShop.setShopType(GsonUtils.get(GsonUtils.getJsonObject(jsonObject, "data"), "tmall", -1) == 1 ? "天猫" : "淘宝");
                                }
                                return new EasyObjectEvent<>(0, "", goodsShop, null);
                            }
                        }

                        return new EasyObjectEvent<>(-1, "", null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    // As in the other lookups, an exception from any stage becomes a code -1 event
                    // with the exception's message.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        consumer.accept(new EasyObjectEvent(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * Collects search suggestions for the keyword q from up to four sources, returning the first
     * non-empty list.
     */
    public static void suggest(final Context context, final String q, final Consumer<EasyListEvent<String>> consumer) {
        // For a null or empty keyword the method returns without subscribing, so the consumer is
        // never called at all and no event is delivered.
        if (TextUtils.isEmpty(q)) {
            return;
        }

        Observable.just(q)
                .map(new Function<String, EasyListEvent<String>>() {
                    // The first source is AliMamaHttpClient.taobaoSuggest, called synchronously on
                    // the io thread. Its list is repackaged into a fresh event with an empty
                    // message and null extra.
                    @Override
                    public EasyListEvent<String> apply(String s) throws Throwable {
                        EasyListEvent<String> event = AliMamaHttpClient.taobaoSuggest(context, q);

                        // Every stage requires a non-empty list, so a successful but empty result
                        // from one source still moves on to the next.
                        if (event != null && event.code == 0 && event.list != null && event.list.size() > 0) {
                            return new EasyListEvent<String>(0, "", event.list, null);
                        }

                        return new EasyListEvent<String>(-1, "", null, null);
                    }
                })
                .map(new Function<EasyListEvent<String>, EasyListEvent<String>>() {
                    // Second source: the app's own suggestion endpoint, whose data array holds
                    // objects with a kw field.
                    @Override
                    public EasyListEvent<String> apply(EasyListEvent<String> event) throws Throwable {
                        if (event != null && event.code == 0 && event.list != null && event.list.size() > 0) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("/api/daogouCommon/searchSuggestionList?keyword=" + q)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonArray(jsonObject, "data")) {
                            JsonArray jsonArray = GsonUtils.getJsonArray(jsonObject, "data");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                List<String> list = new ArrayList<>();

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // An entry without kw is added as an empty string rather than
                                    // skipped, so the returned list can contain blanks.
                                    list.add(GsonUtils.get(jsonArray.get(i).getAsJsonObject(), "kw", ""));
                                }

                                return new EasyListEvent<String>(0, "", list, null);
                            }
                        }

                        return new EasyListEvent<String>(-1, "", null, null);
                    }
                })
                .map(new Function<EasyListEvent<String>, EasyListEvent<String>>() {
                    // Third source: the msg array holds objects, and each suggestion is read from
                    // its key field.
                    @Override
                    public EasyListEvent<String> apply(EasyListEvent<String> event) throws Throwable {
                        if (event != null && event.code == 0 && event.list != null && event.list.size() > 0) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("http://api.taoquanbaapp.com/AppFanlishop/api/v1/public/shop/serach/title?key=" + q)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonArray(jsonObject, "msg")) {
                            JsonArray jsonArray = GsonUtils.getJsonArray(jsonObject, "msg");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                List<String> list = new ArrayList<>();

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    list.add(GsonUtils.get(jsonArray.get(i).getAsJsonObject(), "key", ""));
                                }

                                return new EasyListEvent<String>(0, "", list, null);
                            }
                        }

                        return new EasyListEvent<String>(-1, "", null, null);
                    }
                })
                .map(new Function<EasyListEvent<String>, EasyListEvent<String>>() {
                    // Fourth source: the array sits at data.list and holds plain strings rather
                    // than objects.
                    @Override
                    public EasyListEvent<String> apply(EasyListEvent<String> event) throws Throwable {
                        if (event != null && event.code == 0 && event.list != null && event.list.size() > 0) {
                            return event;
                        }

                        JsonObject jsonObject = EasyHttp.get(context)
                                .url("https://api.fenxianglife.com/njia/goods/keywords/associative?keywords=" + q)
                                .cacheTime(3600 * 24)
                                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                                .executeToJson();

                        if (GsonUtils.hasJsonObject(jsonObject, "data")
                                && GsonUtils.hasJsonArray(GsonUtils.getJsonObject(jsonObject, "data"), "list")) {
                            JsonArray jsonArray = GsonUtils.getJsonArray(GsonUtils.getJsonObject(jsonObject, "data"), "list");

                            if (jsonArray != null && jsonArray.size() > 0) {
                                List<String> list = new ArrayList<>();

                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // getAsString throws for non-primitive entries, which the
                                    // error handler turns into a failure event.
                                    list.add(jsonArray.get(i).getAsString());
                                }

                                return new EasyListEvent<String>(0, "", list, null);
                            }
                        }

                        return new EasyListEvent<String>(-1, "", null, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    // If any of the four stages throws, the remaining sources are skipped and a
                    // single code -1 event with the exception message is delivered.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        consumer.accept(new EasyListEvent(-1, throwable.getMessage(), null, null));
                    }
                });
    }

    /**
     * Unlike the other POST helpers, this one adds no ArgsParseUtils parameters, only the same
     * cache time of 3600 * 24 used by the GET lookups, and returns the builder for the caller to
     * run.
     */
    public static EasyHttpPost hotWords(Context context) {
        return EasyHttp.post(context)
                .url("/api/daogouCommon/hotWords")
                .cacheTime(3600 * 24);
    }
}
