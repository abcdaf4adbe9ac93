/*
 * Calls the app's own server and Taobao web endpoints for the coupon features. applyPartnerByCode
 * is asynchronous: it posts an authorization code through an RxJava subscription and reports each
 * outcome, including errors and a missing login, to the consumer as an EasyBaseEvent. The other
 * three methods return their result directly. aliMamaULandUrl asks the server to convert an item
 * into a link and, when the returned coupon is missing or smaller than the one the goods carry,
 * fills in coupon fields from the goods or from aliMamaUnionHsfMamaCouponGet, which signs an h5api
 * query with the _m_h5_tk cookie. taobaoSuggest turns the suggestion endpoint's JSON into a
 * keyword list.
 */
package cn.drabevex.android.alimama;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.URLEncoderUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求类
 */
public class AliMamaHttpClient {
    /**
     * 授权请求接口
     * @param context context
     * @param code code
     * @param consumer 授权回调
     */
    public static void applyPartnerByCode(Context context, String code, Consumer<EasyBaseEvent> consumer){
        // 获得用户信息
        UserBase user = UserBaseUtils.getCurUser(context, false);
        // Without a logged-in user no request is made; the consumer gets code -1 with the
        // not-logged-in message, and any exception it throws is swallowed here.
        if(user == null) {
            try {
                if (consumer != null) {
                    consumer.accept(new EasyBaseEvent(-1, "未登录"));
                }
            }catch (Throwable ignore){}
            return;
        }
        // 组合参数
        ArrayMap<String, String> apiParams = ArgsParseUtils.parseArgs(context);
        apiParams.put("code", TextUtils.isEmpty(code) ? "" : code);
        // state joins user id, token and package name with underscores; for example user 42, token
        // abc and package a.b give 42_abc_a.b.
        apiParams.put("state", user.getUserId() + "_" + user.getToken() + "_" + context.getPackageName());
        EasyHttp.post(context)
                .url("/api/daogouPartner/applyPartnerByCode")
                .params(apiParams)
                .observeToEasyBase()
                .subscribe(new Consumer<EasyBaseEvent>() {
                    @Override
                    public void accept(EasyBaseEvent easyBaseEvent) throws Throwable {
                        if(consumer != null) {
                            consumer.accept(easyBaseEvent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Request errors become an event with code -1 and the throwable's message,
                        // so the consumer handles one event type for both outcomes.
                        if(consumer != null){
                            consumer.accept(new EasyBaseEvent(-1, throwable.getMessage()));
                        }
                    }
                });
    }

    /**
     * 阿里妈妈联盟优惠券请求
     */
    public static AliMamaUnionCoupon aliMamaUnionHsfMamaCouponGet(Context context, String sellerId, String couponActivityId){
        String referer = "https://uland.taobao.com/quan/detail?sellerId=" + sellerId + "&activityId=" + couponActivityId;
        String cookieValue = EasyHttpCookie.getCookie("http://taobao.com", "_m_h5_tk");
        // The token is the part of the _m_h5_tk cookie before the first underscore, so abc_123
        // gives abc; an empty value or one without an underscore is used whole.
        if(!TextUtils.isEmpty(cookieValue) && cookieValue.contains("_")){
            cookieValue = cookieValue.split("_")[0];
        }
        String t = System.currentTimeMillis() + "";
        String appKey = "YOUR_TAOBAO_H5_APP_KEY";
        ArrayMap<String, String> data = new ArrayMap<String, String>();
        data.put("sellerId", sellerId);
        data.put("activityId", couponActivityId);
        data.put("pid", AliMamaUtils.getAliMamaPid(context));
        String dataStr = GsonUtils.toJson(data);
        // The sign is the MD5 of token, timestamp, app key and the JSON data joined by &. The same
        // t, appKey and dataStr go into the URL below, so any change to one must be made in both
        // places.
        String sign = MD5Utils.md5(cookieValue + "&" + t + "&" + appKey + "&" + dataStr);
        String url = "https://h5api.m.taobao.com/h5/mtop.alimama.union.hsf.mama.coupon.get/1.0/?"
                + "jsv=2.4.8&api=mtop.alimama.union.hsf.coupon.get&AntiCreep=true&AntiFlood=true"
                + "&v=1.0&type=json&callback=&appKey=" + appKey + "&t=" + t + "&sign=" + sign + "&data=" + URLEncoderUtils.encode(dataStr, "UTF-8");
        // EasyHttp caches this response with cacheTime 86400. The stored user_agent preference is
        // sent as User-Agent, along with a Referer built from the seller and activity ids.
        JsonObject result = EasyHttp.get(context)
                .url(url)
                .cacheTime(86400)
                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                .header("Host", "h5api.m.taobao.com")
                .header("Referer", referer)
                .executeToJson();
        LogUtils.e(GsonUtils.toJson(result));
        try {
            // A coupon is returned only when data.result is a JSON object; any other shape, or a
            // parse exception, yields null.
            if(GsonUtils.hasJsonObject(result, "data")
                    && GsonUtils.hasJsonObject(GsonUtils.getJsonObject(result, "data"), "result")){
                AliMamaUnionCoupon aliMamaCoupon = GsonUtils.fromJson(GsonUtils.getJsonObject(result, "data").get("result"), AliMamaUnionCoupon.class);
                return aliMamaCoupon;
            }
        }catch (Exception e){
            LogUtils.e(e, e.getMessage());
        }
        return null;
    }

    /**
     * 阿里妈妈转链
     * @param context context
     * @param goods goods
     * @param tkl 是否需要tkl
     */
    public static EasyObjectEvent<AliMamaULandInfo> aliMamaULandUrl(Context context, Goods goods, String tkl){
        // Starts from the common args given by ArgsParseUtils.parseArgs. A null or empty item id
        // is sent as an empty string, and tkl is added only when the caller passes exactly "1".
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("itemId", TextUtils.isEmpty(goods.getItemId()) ? "" : goods.getItemId());
        if(TextUtils.equals(tkl, "1")){
            params.put("tkl", "1");
        }
        EasyObjectEvent<AliMamaULandInfo> event = EasyHttp.post(context)
                .url("/api/daogouGoods/alimamaUlandUrl")
                .params(params)
                .executeToEasyObject(AliMamaULandInfo.class);
        if(event.code == 0 && event.data != null) {
            // First case: the server result has no coupon (value 0 or less) but the goods carry an
            // activity id. The goods' own coupon fields and rebate percent are copied over, and
            // activityId is appended to the link.
            if(event.data.getCouponValue() <= 0d && !TextUtils.isEmpty(goods.getCouponActivityId())) {
                // 转链结果没有优惠券，使用商品自带的优惠券信息
                event.data.setCouponValue(goods.getCouponValue());
                event.data.setCouponCondition(goods.getCouponCondition());
                event.data.setCouponStartTime(goods.getCouponStartTime());
                event.data.setCouponEndTime(goods.getCouponEndTime());
                event.data.setCommissionRate(goods.getFanLiPercent());
                event.data.setUlandUrl(EasyHttp.url(context, event.data.getUlandUrl()).param("activityId", goods.getCouponActivityId()).toString());
            }else if(event.data.getCouponValue() > 0d && event.data.getCouponValue() < goods.getCouponValue()
                    && !TextUtils.isEmpty(goods.getCouponActivityId())
                    && TextUtils.equals(PreferencesUtils.get(context, "request_mtop_alimama_coupon_get_enable", "1"), "1")){
                // Second case: the server coupon is positive but below the goods' value, say 5
                // against 10, the goods have an activity id, and
                // request_mtop_alimama_coupon_get_enable is "1", its default. Up to two h5api
                // lookups are made. The first with a positive amount replaces the coupon fields,
                // even if that amount, say 8, is still below 10, and the commission rate is set to
                // 0.
                for(int i = 0; i < 2; i++) {
                    // 转链优惠券小于已知优惠券，使用h5api查询优惠券
                    AliMamaUnionCoupon aliMamaUnionCoupon = aliMamaUnionHsfMamaCouponGet(context, goods.getShopId(), goods.getCouponActivityId());
                    if(aliMamaUnionCoupon != null && aliMamaUnionCoupon.getAmount() > 0) {
                        event.data.setCouponValue(aliMamaUnionCoupon.getAmount());
                        event.data.setCouponCondition(aliMamaUnionCoupon.getStartFee());
                        event.data.setCouponStartTime(aliMamaUnionCoupon.getEffectiveStartTime());
                        event.data.setCouponEndTime(aliMamaUnionCoupon.getEffectiveEndTime());
                        event.data.setCommissionRate(0d);
                        event.data.setUlandUrl(EasyHttp.url(context, event.data.getUlandUrl()).param("activityId", goods.getCouponActivityId()).toString());
                        break;
                    }
                }
            }
        }else{
            // On a non-zero code or null data the event keeps its code and message but carries a
            // new AliMamaULandInfo, so callers can read data without a null check.
            event = new EasyObjectEvent<AliMamaULandInfo>(event.code, event.message, new AliMamaULandInfo(), null);
        }
        return event;
    }

    /**
     * 淘宝搜索关键词联想
     */
    public static EasyListEvent<String> taobaoSuggest(Context context, String keyword){
        JsonObject result = EasyHttp.get(context)
                .url("https://suggest.taobao.com/sug?code=utf-8&q=" + keyword)
                .cacheTime(86400)
                .header("User-Agent", PreferencesUtils.get(context, "user_agent", ""))
                .executeToJson();
        LogUtils.e(GsonUtils.toJson(result));
        try{
            // Success needs a non-empty result array whose entries are JSON objects. Each entry's
            // kw value becomes one title, or "" when it is absent. A missing or empty array, or an
            // entry that is not an object (caught below), gives code -1 with a null list.
            if(GsonUtils.hasJsonArray(result, "result")){
                JsonArray datas = GsonUtils.getJsonArray(result, "result");
                if(datas != null && datas.size() > 0){
                    List<String> titles = new ArrayList<String>();
                    for(int i = 0; i < datas.size(); i++){
                        JsonObject data = datas.get(i).getAsJsonObject();
                        titles.add(GsonUtils.get(data, "kw", ""));
                    }
                    return new EasyListEvent<String>(0, "", titles, null);
                }
            }
        }catch (Exception e){
            LogUtils.e(e, e.getMessage());
        }
        return new EasyListEvent<String>(-1, "", null, null);
    }
}
