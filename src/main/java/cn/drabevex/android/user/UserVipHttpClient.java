/*
 * Builds signed, timestamped, nonce-tagged and encrypted POST requests with no caching for the
 * user VIP endpoints. Each method starts from the device parameter map given by
 * UserBaseHttpClient.getDeviceParams, adds the app's user_package string resource, and then adds
 * its own fields. The redeem, goods-list and order-create calls subscribe at once and pass the
 * JSON reply to the caller's consumer, with their own error handling. The order-list, times-left
 * and times-used calls return the configured EasyHttpPost unsent, so the caller picks how to
 * observe and subscribe to it.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ToastUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class UserVipHttpClient {
    
    /**
     * Redeems a VIP code. The consumer gets the JSON reply; any error takes the caller's loading
     * dialog down and is shown as a toast with the throwable's message.
     */
    public static void vipUserCodeUse(Activity activity, String vipCode, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> map = UserBaseHttpClient.getDeviceParams(activity);
        // String concatenation turns a null code into the text "null", not an empty value.
        map.put("vipCode", "" + vipCode);
        map.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url("/api/user/vipUserCodeUse")
                .params(map)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // dismissCurrent takes an EasyActivity, so the dialog is closed only when
                        // the caller is one; a plain Activity still gets the toast.
                        if (activity instanceof EasyActivity) {
                            LoadingDialogFragment.dismissCurrent((EasyActivity) activity);
                        }
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Fetches the purchasable VIP goods and passes the JSON reply to the consumer. A null or empty
     * goodsType is sent as an empty string. Unlike the redeem and order calls, an error only shows
     * a toast and does not close any loading dialog.
     */
    public static void vipUserGoodsList(Activity activity, String goodsType, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> map = UserBaseHttpClient.getDeviceParams(activity);
        map.put("userPackage", "" + activity.getString(R.string.user_package));
        map.put("goodsType", TextUtils.isEmpty(goodsType) ? "" : goodsType);
        EasyHttp.post(activity).url("/api/user/vipUserGoodsList")
                .params(map)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Creates a VIP order. The consumer receives the JSON reply; a failure takes the caller's
     * loading dialog down and is toasted.
     */
    public static void vipUserOrderAdd(Activity activity, String goodsId, String goodsNum, String payType, String memo, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> map = UserBaseHttpClient.getDeviceParams(activity);
        map.put("payGoodsId", "" + goodsId);
        map.put("payGoodsNum", "" + goodsNum);
        // Locale.US keeps the upper-casing independent of the device language, so "card" always
        // becomes "CARD". A null payType throws here, before any request is built.
        map.put("payType", "" + payType.toUpperCase(Locale.US));
        map.put("memo", "" + memo);
        map.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url("/api/user/vipUserOrderAdd")
                .params(map)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        if (activity instanceof EasyActivity) {
                            LoadingDialogFragment.dismissCurrent((EasyActivity) activity);
                        }
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Returns the order-list request without sending it. count is sent as given. A page below 1 is
     * sent as "1", so page 0 or -2 gives "1" and page 3 gives "3".
     */
    public static EasyHttpPost vipUserOrderList(Activity activity, String payGoodsType, int count, int page) {
        ArrayMap<String, String> map = UserBaseHttpClient.getDeviceParams(activity);
        map.put("userPackage", "" + activity.getString(R.string.user_package));
        map.put("payGoodsType", TextUtils.isEmpty(payGoodsType) ? "" : payGoodsType);
        map.put("count", "" + count);
        map.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(activity).url("/api/user/vipUserOrderList")
                .params(map)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
    }

    /**
     * Returns the unsent request for an order's remaining times. A null or empty orderId is sent
     * as an empty string.
     */
    public static EasyHttpPost userComboTimesLeft(Activity activity, String orderId) {
        ArrayMap<String, String> map = UserBaseHttpClient.getDeviceParams(activity);
        map.put("userPackage", "" + activity.getString(R.string.user_package));
        map.put("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        return EasyHttp.post(activity).url("/api/user/userComboTimesLeft")
                .params(map)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
    }

    /**
     * Returns the unsent request for a page of an order's usage records. The order id and page
     * follow the same rules as the two requests above: an empty id becomes "", and any page under
     * 1 becomes "1".
     */
    public static EasyHttpPost userComboTimesReduceList(Activity activity, String orderId, int count, int page) {
        ArrayMap<String, String> map = UserBaseHttpClient.getDeviceParams(activity);
        map.put("userPackage", "" + activity.getString(R.string.user_package));
        map.put("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        map.put("count", "" + count);
        map.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(activity).url("/api/user/userComboTimesReduceList")
                .params(map)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
    }
    
}
