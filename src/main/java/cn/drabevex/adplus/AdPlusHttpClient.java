/*
 * Static helpers that post ad-related user data to the app's server. Each one copies the device
 * parameters from UserBaseHttpClient, adds its own fields as strings, and posts to a relative path
 * through EasyHttp. The JSON reply goes to the caller's consumer, while any error is only shown as
 * a toast.
 */
package cn.drabevex.adplus;

import android.annotation.SuppressLint;
import android.app.Activity;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ToastUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class AdPlusHttpClient {

    /**
     * 上报激励广告奖励
     */
    @SuppressLint("CheckResult")
    public static void reward(final Activity activity, String adBaseType, String rewardType, float rewardAmount, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        // "" + value turns every argument into text, so a null rewardType is sent as "null" and a
        // float amount such as 5f is sent as "5.0". The extra field carries whatever
        // AdPlusUtils.buildExtra returns for the same inputs.
        params.put("adBaseType", "" + adBaseType);
        params.put("rewardType", "" + rewardType);
        params.put("rewardAmount", "" + rewardAmount);
        params.put("extra", "" + AdPlusUtils.buildExtra(activity, adBaseType, rewardType, rewardAmount));

        // On failure the caller's consumer is not called; the error message is only toasted on the
        // given activity.
        EasyHttp.post(activity).url("/api/adplus/reward").params(params).observeToJson().subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                ToastUtils.show(activity, throwable.getMessage());
            }
        });
    }

    /**
     * 上报个性化推荐设置
     */
    @SuppressLint("CheckResult")
    public static void rewardPersonalRecommend(final Activity activity, int personalRecommend, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        params.put("personalRecommend", "" + personalRecommend);

        EasyHttp.post(activity).url("/api/adplus/rewardPersonalRecommend").params(params).observeToJson().subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                ToastUtils.show(activity, throwable.getMessage());
            }
        });
    }
}
