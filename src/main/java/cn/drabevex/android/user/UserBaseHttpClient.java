/*
 * Sends the app's account requests (logins, logout, account removal, profile and avatar changes,
 * user lookup) as POSTs through EasyHttp, each with signing, timestamp, nonce and encryption on
 * and caching off. Every request except userGet starts from getDeviceParams, which adds channel
 * and tracking values to the parsed app arguments, and hardware and build details only once the
 * policy agreement value is 1. Three senders subscribe themselves and toast errors. tokenLogin
 * returns an Observable that parses the login before the main thread sees it. Others return a
 * configured EasyHttpPost for the caller to run. The avatar path chains an OSS upload into a
 * blocking post on an io thread.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.oss.OssHttpClient;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;
import cn.drabevex.easyandroid.util.system.TrackUserNameUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;
import cn.drabevex.easyandroid.util.umeng.PushAgentUtils;
import cn.drabevex.easyjni.EasyJinUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

public class UserBaseHttpClient {
    /**
     * Carries a login outcome: result code, message, one of the FLAG_ values naming the login
     * route, and the user. The FLAG_ strings are plain labels compared by value.
     */
    public static class UserLoginEvent {
        public static final String FLAG_HUAWEI = "HUAWEI";
        public static final String FLAG_GOOGLE = "GOOGLE";
        public static final String FLAG_WEIXIN = "WEIXIN";
        public static final String FLAG_SINA = "SINA";
        public static final String FLAG_QQ = "QQ";
        public static final String FLAG_ACCOUNT = "ACCOUNT";
        public static final String FLAG_TOKEN = "TOKEN";
        public static final String FLAG_CYBERIDENTITY = "CYBERIDENTITY";

        public int code;
        public String message;
        public String flag;
        public UserBase user;

        public UserLoginEvent(int code, String message, String flag, UserBase user) {
            this.code = code;
            this.message = message;
            this.flag = flag;
            this.user = user;
        }
    }

    /**
     * Fires the request and reports a JSON reply to consumer. A transport or parse failure never
     * reaches consumer; it only shows the throwable's message as a toast on the activity.
     */
    public static void userDestroy(EasyActivity activity, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = getDeviceParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        // cacheTime(0) keeps account requests from being answered from a cache, and the
        // sign/timestamp/nonce/encrypt flags ask EasyHttp to protect and stamp each body.
        EasyHttp.post(activity)
                .url(activity.getString(R.string.api_user_destroy))
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Same shape as userDestroy, differing only in the endpoint resource, so the server tells the
     * two actions apart by URL alone.
     */
    public static void userLogout(EasyActivity activity, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = getDeviceParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity)
                .url(activity.getString(R.string.api_user_logout))
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * The "" + prefix turns a null act or pwd into the text "null" rather than leaving a null
     * value in the map.
     */
    public static void userLogin(EasyActivity activity, String act, String pwd, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = getDeviceParams(activity);
        params.put("act", "" + act);
        params.put("pwd", "" + pwd);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity)
                .url(activity.getString(R.string.api_user_login))
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Forwards the social provider's tokens and profile fields unchanged. Every value goes through
     * "" +, so missing fields arrive as the string "null", not as absent keys.
     */
    public static void socialLogin(EasyActivity activity, String accessToken, String refreshToken, String openid, String unionid, String key, String type, String nickName, String avatar, String gender, String province, String city, Consumer<JsonObject> consumer) {
        ArrayMap<String, String> params = getDeviceParams(activity);
        params.put("accessToken", "" + accessToken);
        params.put("refreshToken", "" + refreshToken);
        params.put("openid", "" + openid);
        params.put("unionid", "" + unionid);
        params.put("key", "" + key);
        params.put("type", "" + type);
        params.put("nickName", "" + nickName);
        params.put("avatar", "" + avatar);
        params.put("gender", "" + gender);
        params.put("province", "" + province);
        params.put("city", "" + city);
        // Each of the three lines below reads the clock on its own, so l, b and token are built
        // from separate currentTimeMillis calls that can differ by a millisecond.
        params.put("l", "" + EasyJinUtils.aesEncrypt(System.currentTimeMillis() + ""));
        params.put("b", "" + EasyJinUtils.aesEncrypt(MD5Utils.md5(System.currentTimeMillis() + "")));
        // token is the bare MD5 of the millisecond time, unlike b, which wraps the same kind of
        // hash in EasyJinUtils.aesEncrypt.
        params.put("token", MD5Utils.md5(System.currentTimeMillis() + ""));
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity)
                .url(activity.getString(R.string.api_user_social_login))
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        ToastUtils.show(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Returns a cold Observable: nothing is sent until the caller subscribes. doOnNext parses the
     * reply first, so login state is updated before any subscriber sees the JSON.
     */
    public static Observable<JsonObject> tokenLogin(EasyActivity activity) {
        ArrayMap<String, String> params = getDeviceParams(activity);
        params.put("userPackage", "" + activity.getString(R.string.user_package));
        return EasyHttp.post(activity)
                .url(activity.getString(R.string.api_user_token_login))
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .doOnNext(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jo) throws Throwable {
                        // Hands the reply to the shared login parser tagged FLAG_TOKEN; the false
                        // argument is passed as-is to parseUserLogin.
                        UserBaseUtils.parseUserLogin(activity, jo, UserLoginEvent.FLAG_TOKEN, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the configured request without sending it. The caller must execute or observe it.
     * Unlike the other builders, it uses a literal path rather than a string resource and adds no
     * userPackage.
     */
    public static EasyHttpPost userLoginPwdUpdate(Context context, String oldPwd, String newPwd) {
        ArrayMap<String, String> params = getDeviceParams(context);
        params.put("oldPwd", "" + oldPwd);
        params.put("newPwd", "" + newPwd);
        return EasyHttp.post(context)
                .url("/api/user/userlpwdUpdate")
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true);
    }

    /**
     * Updates one profile field, whose name is key and whose value is value. A null key or value
     * becomes the text "null" through the + "" concatenation.
     */
    public static EasyHttpPost userUpdate(Context context, String key, String value) {
        ArrayMap<String, String> params = getDeviceParams(context);
        params.put(key + "", value + "");
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context)
                .url(context.getString(R.string.api_user_update))
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true);
    }

    /**
     * Uploads the image to OSS first, then posts the returned path to the avatar endpoint inside
     * map. That call blocks, which is why the chain subscribes on Schedulers.io and switches to
     * the main thread only for consumer.
     */
    public static Disposable userUpdateAvatarV2(Context context, String filePath, Consumer<JsonObject> consumer) {
        return OssHttpClient.uploadFile(context, "avatar", filePath)
                .map(new Function<String, JsonObject>() {
                    @Override
                    public JsonObject apply(String s) throws Throwable {
                        // An empty upload result skips the post and falls through to the failure
                        // object, so consumer always gets JSON, never a null.
                        if (!TextUtils.isEmpty(s)) {
                            ArrayMap<String, String> params = getDeviceParams(context);
                            params.put("userPackage", "" + context.getString(R.string.user_package));
                            params.put("avatar", s + "");
                            JsonObject jo = EasyHttp.post(context)
                                    .url(context.getString(R.string.api_user_upload_avatar_v2))
                                    .params(params)
                                    .cacheTime(0)
                                    .sign(true).timestamp(true).nonce(true).encrypt(true)
                                    .executeToJson();
                            if (jo != null) {
                                return jo;
                            }
                        }
                        // A code of -1 marks a local failure, built in the same code/message shape
                        // as a server reply so consumer needs only one parsing path.
                        JsonObject failJo = new JsonObject();
                        failJo.addProperty("code", -1);
                        failJo.addProperty("message", "请求失败");
                        return failJo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    // Errors are turned into a code -1 object and handed to the same consumer, so
                    // this method never toasts. That differs from the login senders above.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        JsonObject failJo = new JsonObject();
                        failJo.addProperty("code", -1);
                        failJo.addProperty("message", throwable.getMessage());
                        consumer.accept(failJo);
                    }
                });
    }

    /**
     * Starts from the bare parsed arguments, not getDeviceParams, so lookups carry no channel,
     * tracking or device fields.
     */
    public static EasyHttpPost userGet(Context context, String uid) {
        ArrayMap<String, String> params = ArgsParseUtils.parseArgs(context);
        params.put("uid", "" + uid);
        params.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context)
                .url(context.getString(R.string.api_user_get))
                .params(params)
                .cacheTime(0)
                .sign(true).timestamp(true).nonce(true).encrypt(true);
    }

    /**
     * Returns a fresh map per call, built on ArgsParseUtils.parseArgs, which later put calls may
     * overwrite for the same key.
     */
    public static ArrayMap<String, String> getDeviceParams(Context context) {
        ArrayMap<String, String> map = ArgsParseUtils.parseArgs(context);
        // Until the policy agreement value is exactly 1, only channel and trackUserName are added;
        // any other value, including 0, keeps device identifiers out of the request.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            map.put("channel", "" + ChannelUtils.getChannel(context));
            map.put("trackUserName", "" + TrackUserNameUtils.readTrackUserName(context));
            return map;
        }

        //普通的隐私信息
        map.put("channel", "" + ChannelUtils.getChannel(context));
        map.put("trackUserName", "" + TrackUserNameUtils.readTrackUserName(context));
        //隐私硬件信息
        map.put("imsi", "" + DeviceUtils.getSubscriberId(context));
        map.put("androidId", "" + DeviceUtils.getAndroidId(context));
        map.put("deviceId", "" + DeviceUtils.getDeviceId(context));
        // Sends the Android ID a second time under this key, so the server receives the same value
        // as androidId.
        map.put("deviceAdnroidId", "" + DeviceUtils.getAndroidId(context));

        // Height comes first. A portrait screen of 1080 wide by 2340 high is sent as "2340x1080".
        map.put("deviceScreen", context.getResources().getDisplayMetrics().heightPixels + "x" + context.getResources().getDisplayMetrics().widthPixels);
        map.put("deviceVerCode", "" + Build.VERSION.SDK_INT);
        map.put("deviceRelease", "" + Build.VERSION.RELEASE);
        map.put("deviceBrand", "" + Build.BRAND);
        map.put("deviceDisplay", "" + Build.DISPLAY);
        map.put("deviceModel", "" + Build.MODEL);
        String deviceSN = "";
        // Lower-casing the brand makes the match case-insensitive, so "Meizu" or "MEIZU" reads the
        // ro.serialno property. For other brands deviceSN stays "" rather than "null".
        if (Build.BRAND.toLowerCase(Locale.getDefault()).contains("meizu")) {
            deviceSN = DeviceUtils.getAndroidOsSystemProperties("ro.serialno");
        }
        map.put("deviceSN", deviceSN);
        map.put("deviceToken", "" + PushAgentUtils.getDeviceToken(context));
        // Reads a stored brand_token preference, falling back to "" when none has been saved.
        map.put("brandToken", "" + PreferencesUtils.get(context, "brand_token", ""));
        return map;
    }
}
