/*
 * Reports a completed store purchase to the app's backend. It starts from the device parameters,
 * adds the package name and the purchase's fields as strings, and posts the map to the reward
 * endpoint with signing, timestamp, nonce and encryption turned on and caching off. The parsed
 * JSON reply goes to the caller's consumer, and any error message is shown as a toast on the given
 * activity.
 */
package cn.drabevex.android.pay.gbilling;

import android.app.Activity;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ToastUtils;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class GBillingHttpClient {

    public static void gBillingReward(final Activity activity, String productId, Purchase purchase, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        // Each value becomes text by appending an empty string, so a null product id or order id
        // is sent as the four letters null, and numbers are sent in decimal.
        params.put("packageName", activity.getPackageName() + "");
        params.put("productId", productId + "");
        params.put("orderId", purchase.getOrderId() + "");
        params.put("purchaseToken", purchase.getPurchaseToken() + "");
        params.put("purchaseTime", purchase.getPurchaseTime() + "");
        params.put("purchaseState", purchase.getPurchaseState() + "");
        params.put("quantity", purchase.getQuantity() + "");
        // The boolean is sent as 1 or 0 rather than as true or false.
        params.put("acknowledged", (purchase.isAcknowledged() ? 1 : 0) + "");
        ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity).url("/api/pay/gBillingReward")).params(params).cacheTime(0))
                .sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(consumer
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                ToastUtils.show(activity, throwable.getMessage());
                            }
                        });
    }

}
