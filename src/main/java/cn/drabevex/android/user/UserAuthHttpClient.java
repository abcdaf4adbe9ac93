/*
 * Wraps four POST calls for third-party auth binding: add, delete, single info and list. Each
 * starts from UserBaseHttpClient device parameters plus the user_package string resource, and is
 * signed, timestamped, nonce-carrying and encrypted with caching set to 0. It subscribes the
 * caller's success consumer, and on failure the exception message is shown as a toast, so callers
 * get no error callback. The calls differ only in endpoint, extra fields and how the reply is
 * parsed: a base event, a single JsonObject or a list of JsonObject.
 */
package cn.drabevex.android.user;

import android.app.Activity;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ToastUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserAuthHttpClient {

    /**
     * 用户 - 授权绑定-添加授权
     */
    public static void authAdd(Activity activity, String openType, String openId, String unionId, String accessToken, String refreshToken, Consumer<EasyBaseEvent> onSuccess) {
        // Adding a binding sends the open type, open ID, union ID and both tokens. Each is
        // prefixed with "", so a null arrives as the text "null".
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        params.put("openType", "" + openType);
        params.put("openId", "" + openId);
        params.put("unionId", "" + unionId);
        params.put("accessToken", "" + accessToken);
        params.put("refreshToken", "" + refreshToken);
        // observeToEasyBase turns the reply into an EasyBaseEvent, the type the onSuccess consumer
        // expects.
        EasyHttp.post(activity)
                .url("/api/user/authAdd")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToEasyBase()
                .subscribe(onSuccess, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // Failures end here as a toast of the exception message; onSuccess is not
                        // called.
                        ToastUtils.show(activity, e.getMessage());
                    }
                });
    }

    /**
     * 用户 - 授权绑定-解绑授权
     */
    public static void authDelete(Activity activity, String openType, Consumer<EasyBaseEvent> onSuccess) {
        // Removing a binding needs only the open type and package; no IDs or tokens are sent.
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        params.put("openType", "" + openType);
        EasyHttp.post(activity)
                .url("/api/user/authDelete")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToEasyBase()
                .subscribe(onSuccess, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        ToastUtils.show(activity, e.getMessage());
                    }
                });
    }

    /**
     * 用户 - 授权绑定-授权信息
     */
    public static void authInfo(Activity activity, String openType, Consumer<EasyObjectEvent<JsonObject>> onSuccess) {
        // Fetches the binding for one open type; the reply is parsed as one JsonObject wrapped in
        // an EasyObjectEvent.
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        params.put("openType", "" + openType);
        EasyHttp.post(activity)
                .url("/api/user/authInfo")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToEasyObject(JsonObject.class)
                .subscribe(onSuccess, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // As in the other calls, the error is only shown as a toast.
                        ToastUtils.show(activity, e.getMessage());
                    }
                });
    }

    /**
     * 用户 - 授权绑定-授权列表
     */
    public static void authList(Activity activity, Consumer<EasyListEvent<JsonObject>> onSuccess) {
        // Lists all bindings for this package with no open-type filter; each entry comes back as a
        // JsonObject in an EasyListEvent.
        ArrayMap<String, String> params = UserBaseHttpClient.getDeviceParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity)
                .url("/api/user/authList")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToEasyList(JsonObject.class)
                .subscribe(onSuccess, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // List failures are shown as a toast too, so the caller gets no empty-list
                        // callback.
                        ToastUtils.show(activity, e.getMessage());
                    }
                });
    }

}
