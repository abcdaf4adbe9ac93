/*
 * Wraps the Umeng push SDK for the app. Every public entry point first requires the policy
 * agreement flag to equal 1 and, except for the Huawei path in the topic methods, the Umeng
 * PushAgent class to be on the classpath; otherwise it does nothing or returns an empty or false
 * result. registerPushAgent installs click and custom-message handlers that both feed the
 * message's custom payload into dealWithCustom, then registers the device, caches the token in
 * preferences, enables push and binds the stored alias. dealWithCustom parses the payload into a
 * key map and either posts a local notification through showPushNotification, whose tap target
 * comes from getPendingIntent, or runs the action at once through EasyTypeAction. The topic tag
 * methods send work to Huawei push first, return false when Oppo push is present, and only then
 * fall back to Umeng tags.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import java.io.File;

import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.EasyTypeActionActivity;
import cn.drabevex.easyandroid.EasyWebActivity;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.huawei.HuaweiPushUtils;
import cn.drabevex.easyandroid.oppo.OppoPushUtils;
import cn.drabevex.easyandroid.util.ArgsParseUtils;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.HtmlUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PushAgentUtils {

    /**
     * Detects the SDK by class name, so the rest of the class can run when the Umeng dependency is
     * absent; each method checks this before it touches PushAgent.
     */
    public static boolean isUmengPushSupport() {
        return ClassUtils.hasClass("com.umeng.message.PushAgent");
    }

    /**
     * Only an agreement value of exactly 1 counts as consent; any other value makes this call a
     * no-op.
     */
    public static void onAppStart(Context context){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return;
        }
        if(!isUmengPushSupport()){
            return;
        }
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.onAppStart();
    }

    /**
     * The application context is used when it is available, for every PushAgent lookup here and in
     * the callbacks. A non-null callback gets onSuccess twice on full success: once after register
     * and again after enable. If enable fails, it gets onSuccess and then onFailure.
     */
    public static void registerPushAgent(Context context, PushAgentCallback callback){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return;
        }
        if(!isUmengPushSupport()){
            return;
        }
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext()!=null?context.getApplicationContext():context);
        pushAgent.setPackageListenerEnable(false);
        pushAgent.setNotificationPlaySound(1);
        // Handler for taps on notifications with a custom action. It uses the two-argument
        // overload, so the action runs directly and no second local notification is posted.
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                dealWithCustom(context, msg.custom);
            }
        });
        // Custom messages pass true, which lets dealWithCustom post its own notification when the
        // payload carries a pushTitle or pushMessage.
        pushAgent.setMessageHandler(new UmengMessageHandler(){
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                dealWithCustom(context, msg.custom, true);
            }
        });
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Cached so getDeviceToken can fall back to this value when the SDK returns an
                // empty registration id.
                PreferencesUtils.set(context, "umeng_device_token", deviceToken);
                LogUtils.e("PushAgent register success , "+deviceToken);
                if(callback!=null){
                    callback.onSuccess();
                }
                pushAgent.onAppStart();
                // No-disturb window from 01:00 to 06:00
                pushAgent.setNoDisturbMode(1, 0, 6, 0);
                pushAgent.enable(new UPushSettingCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtils.e("PushAgent enable success , "+deviceToken);
                        if(callback!=null){
                            callback.onSuccess();
                        }
                        // Binds the alias saved under "umeng_push_alias" with the fixed type
                        // "yiyuan". addAlias returns early on an empty alias, so nothing is bound
                        // until some alias has been saved.
                        addAlias(context.getApplicationContext()!=null?context.getApplicationContext():context, PreferencesUtils.get(context.getApplicationContext()!=null?context.getApplicationContext():context, "umeng_push_alias", ""), "yiyuan");
                    }

                    @Override
                    public void onFailure(String errCode, String errDesc) {
                        LogUtils.e("PushAgent enable failure , "+errCode+" - "+errDesc);
                        if(callback!=null){
                            callback.onFailure(errCode, errDesc);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                // Clearing the cache means getDeviceToken returns "" after a failed registration
                // rather than a token from an earlier run.
                PreferencesUtils.set(context, "umeng_device_token", "");
                LogUtils.e("PushAgent register failure , "+errCode+" - "+errDesc);
                if(callback!=null){
                    callback.onFailure(errCode, errDesc);
                }
            }
        });
    }

    /**
     * Overload used for notification clicks: it never posts a local notification and always goes
     * to the action path.
     */
    public static void dealWithCustom(final Context context, final String custom) {
        dealWithCustom(context, custom, false);
    }

    /**
     * The work goes through Observable.just(1) with subscribeOn io and observeOn main, so the body
     * always runs on the main thread, even when called from a background thread. Any exception
     * inside the body is caught and dropped, and the error consumer is empty, so a malformed
     * payload is ignored silently.
     */
    public static void dealWithCustom(final Context context, final String custom, final boolean showPushNotification) {
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return;
        }
        if(!isUmengPushSupport()){
            return;
        }
        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer integer) throws Throwable {
                try {
                    LogUtils.d("PushAgent msg.custom \uff1a "+custom);
                    // The payload must parse to a map that contains a "type" key; otherwise
                    // nothing happens.
                    ArrayMap<String, String> map = ArgsParseUtils.parseArgs(custom);
                    if(map!=null&&map.containsKey("type")){
                        // When args is missing or empty, the whole raw payload becomes args. For
                        // example, a payload with only type and action gets args set to the full
                        // custom string.
                        if(TextUtils.isEmpty(map.get("args"))){
                            map.put("args", custom);
                        }
                        // Download messages are dropped unless Wi-Fi is connected; the type check
                        // ignores case.
                        if("download".equalsIgnoreCase(map.get("type"))){
                            if(!NetworkUtils.isWifiConnected(context.getApplicationContext()!=null?context.getApplicationContext():context)){
                                return;
                            }
                        }
                        // A notification is posted only when all three hold: pushTitle or
                        // pushMessage is non-empty, the flag is true, and notifications are
                        // enabled. Otherwise the code falls through and starts the action. For
                        // example, a custom message with a pushTitle on a device with
                        // notifications turned off starts its action at once.
                        if ((!TextUtils.isEmpty(map.get("pushTitle"))||!TextUtils.isEmpty(map.get("pushMessage")))&&showPushNotification
                                && PushNotificationUtils.areNotificationsEnabled(context.getApplicationContext()!=null?context.getApplicationContext():context, null)) {
                            showPushNotification(context, map);
                            return;
                        }
                        // Any key absent from the map is passed as null.
                        EasyTypeAction.startAction(context, map.get("title"), map.get("type"), map.get("action"), map.get("args"), map.get("appid"), map.get("ghid"));
                    }
                }catch (Exception e){}
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {

            }
        });
    }

    /**
     * The tap target is built once, before any branch, and shared by all of them. Without a
     * pushIcon, a text-only notification is posted on the main thread, tagged with msg_id.
     */
    private static void showPushNotification(Context context, ArrayMap<String, String> map){
        if(map==null){
            return;
        }
        final PendingIntent where = getPendingIntent(context, map);
        final String imgUrl = TextUtils.isEmpty(map.get("pushIcon"))?"":map.get("pushIcon");
        if(TextUtils.isEmpty(imgUrl)){
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(@NonNull Integer integer) throws Throwable {
                    PushNotificationUtils.with(context.getApplicationContext()!=null?context.getApplicationContext():context)
                            .tag(map.get("msg_id"))
                            .contentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                            .contentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                            .contentIntent(where)
                            .send();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {

                }
            });
        }else{
            // With an icon, the download runs on the io thread inside map. A value that is not a
            // network URL yields "" and leads to a text-only notification.
            Observable.just(1).map(new Function<Integer, String>() {
                @Override
                public String apply(Integer integer) throws Throwable {
                    if(!TextUtils.isEmpty(imgUrl)&& URLUtil.isNetworkUrl(imgUrl)){
                        String fileName = FileUtils.getFileName(imgUrl);
                        // The image goes to the hidden image cache directory under the file name
                        // taken from the URL. The path of the saved file is passed on to the
                        // main-thread consumer.
                        File dowfile = FileDownloadUtils.saveFile(context.getApplicationContext()!=null?context.getApplicationContext():context, imgUrl, CacheUtils.getCacheImgHideDir(context.getApplicationContext()!=null?context.getApplicationContext():context), fileName);
                        return dowfile.getAbsolutePath();
                    }
                    return "";
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(@NonNull String filePath) throws Throwable {
                    if(TextUtils.isEmpty(filePath)){
                        PushNotificationUtils.with(context.getApplicationContext()!=null?context.getApplicationContext():context)
                                .tag(map.get("msg_id"))
                                .contentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                .contentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                .contentIntent(where)
                                .send();
                        return;
                    }
                    // The image is first sampled at 120x120 to test its shape. A sample wider than
                    // 1.5 times its height is reloaded at 720x720 for the large icon. For example,
                    // a 120x60 sample gives 120 > 90, so the 720 version is used; a 100x100 sample
                    // gives 100 > 150, which is false, so the small bitmap is kept.
                    Bitmap bitmap = ImageUtils.getScaledBitmap(filePath, 120, 120);
                    if(bitmap.getWidth()>bitmap.getHeight()*1.5){
                        Bitmap bitmap2 = ImageUtils.getScaledBitmap(filePath, 720, 720);
                        PushNotificationUtils.with(context.getApplicationContext()!=null?context.getApplicationContext():context)
                                .tag(map.get("msg_id"))
                                .largeIcon(bitmap2)
                                .contentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                .contentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                .contentIntent(where)
                                .send();
                    }else{
                        PushNotificationUtils.with(context.getApplicationContext()!=null?context.getApplicationContext():context)
                                .tag(map.get("msg_id"))
                                .largeIcon(bitmap)
                                .contentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                                .contentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                                .contentIntent(where)
                                .send();
                    }
                }
            }, new Consumer<Throwable>() {
                // If the download fails, or the success consumer throws, for example while
                // decoding the bitmap, a text-only notification is posted so the message is still
                // shown.
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    PushNotificationUtils.with(context.getApplicationContext()!=null?context.getApplicationContext():context)
                            .tag(map.get("msg_id"))
                            .contentTitle(HtmlUtils.fromHtml(map.get("pushTitle")))
                            .contentText(HtmlUtils.fromHtml(map.get("pushMessage")))
                            .contentIntent(where)
                            .send();
                }
            });
        }
    }

    /**
     * Picks the tap target by type, ignoring case, and only when action is non-empty. A URL type
     * opens EasyWebActivity with url set to action. A class type opens the named class in a
     * package. An app type opens the launch intent of the package named by action. Anything else
     * opens EasyTypeActionActivity with type, action and args, to be replayed later. FLAG_ONE_SHOT
     * is used below Android S; from S on FLAG_IMMUTABLE is used, since that release requires a
     * mutability flag on every PendingIntent.
     */
    private static PendingIntent getPendingIntent(Context context, ArrayMap<String, String> map) {
        PendingIntent where;
        if (EasyTypeAction.TYPE_URL.equalsIgnoreCase(map.get("type")) && !TextUtils.isEmpty(map.get("action"))) {
            where = PendingIntent.getActivity(context.getApplicationContext()!=null?context.getApplicationContext():context, PushNotificationUtils.getPendingIntentRequestCode(context), new Intent(context.getApplicationContext()!=null?context.getApplicationContext():context, EasyWebActivity.class).putExtra("title", map.get("title")).putExtra("url", map.get("action")).putExtra("args", map.get("args")), Build.VERSION.SDK_INT<Build.VERSION_CODES.S?PendingIntent.FLAG_ONE_SHOT:PendingIntent.FLAG_IMMUTABLE);
        } else if (EasyTypeAction.TYPE_CLASS.equalsIgnoreCase(map.get("type")) && !TextUtils.isEmpty(map.get("action"))) {
            // The pkgname key is used only when it is present and non-empty; otherwise the app's
            // own package is used. The class name in action goes through exchangeClassName first.
            String pkgname = map.containsKey("pkgname")&&!TextUtils.isEmpty(map.get("pkgname"))?map.get("pkgname"):context.getPackageName();
            where = PendingIntent.getActivity(context.getApplicationContext()!=null?context.getApplicationContext():context, PushNotificationUtils.getPendingIntentRequestCode(context), new Intent().setClassName(pkgname, EasyTypeAction.exchangeClassName(context.getApplicationContext()!=null?context.getApplicationContext():context, map.get("action"))).putExtra("title", map.get("title")).putExtra("args", map.get("args")), Build.VERSION.SDK_INT<Build.VERSION_CODES.S?PendingIntent.FLAG_ONE_SHOT:PendingIntent.FLAG_IMMUTABLE);
        } else if (EasyTypeAction.TYPE_APP.equalsIgnoreCase(map.get("type")) && !TextUtils.isEmpty(map.get("action"))) {
            where = PendingIntent.getActivity(context.getApplicationContext()!=null?context.getApplicationContext():context, PushNotificationUtils.getPendingIntentRequestCode(context), PackageManagerUtils.getLaunchIntentForPackage(context.getApplicationContext()!=null?context.getApplicationContext():context, map.get("action")).putExtra("title", map.get("title")).putExtra("args", map.get("args")), Build.VERSION.SDK_INT<Build.VERSION_CODES.S?PendingIntent.FLAG_ONE_SHOT:PendingIntent.FLAG_IMMUTABLE);
        } else {
            where = PendingIntent.getActivity(context.getApplicationContext()!=null?context.getApplicationContext():context, PushNotificationUtils.getPendingIntentRequestCode(context), new Intent(context.getApplicationContext()!=null?context.getApplicationContext():context, EasyTypeActionActivity.class).putExtra("title", map.get("title")).putExtra("type", map.get("type")).putExtra("action", map.get("action")).putExtra("args", map.get("args")), Build.VERSION.SDK_INT<Build.VERSION_CODES.S?PendingIntent.FLAG_ONE_SHOT:PendingIntent.FLAG_IMMUTABLE);
        }
        return where;
    }

    /**
     * The outcome reaches the caller only through the callback, which may be null.
     */
    public static void disable(final Context context, final PushAgentCallback callback){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return;
        }
        if(!isUmengPushSupport()){
            return;
        }
        PushAgent.getInstance(context.getApplicationContext()!=null?context.getApplicationContext():context).disable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {
                LogUtils.d("PushAgent disable success");
                if(callback!=null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.d("PushAgent disable failure");
                if(callback!=null){
                    callback.onFailure(s, s1);
                }
            }
        });
    }

    /**
     * Prefers the live registration id and falls back to the token cached at registration. Returns
     * "" without consent or without the SDK.
     */
    public static String getDeviceToken(Context context){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return "";
        }
        if(!isUmengPushSupport()){
            return "";
        }
        String deviceToken = PushAgent.getInstance(context.getApplicationContext()!=null?context.getApplicationContext():context).getRegistrationId();
        if(TextUtils.isEmpty(deviceToken)){
            return PreferencesUtils.get(context, "umeng_device_token", "");
        }else{
            return deviceToken;
        }
    }

    /**
     * Both alias and aliasType must be non-empty. The SDK result is only logged and never reported
     * to the caller.
     */
    public static void addAlias(Context context, String alias, String aliasType){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return;
        }
        if(!isUmengPushSupport()){
            return;
        }
        if(TextUtils.isEmpty(alias)){
            return;
        }
        if(TextUtils.isEmpty(aliasType)){
            return;
        }
        PushAgent.getInstance(context.getApplicationContext()!=null?context.getApplicationContext():context).addAlias(alias, aliasType, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean isSuccess, String s) {
                LogUtils.d("PushAgent addAlias "+isSuccess+" , "+s);
            }
        });
    }

    /**
     * Same guards as addAlias. The result is only logged.
     */
    public static void deleteAlias(Context context, String alias, String aliasType){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return;
        }
        if(!isUmengPushSupport()){
            return;
        }
        if(TextUtils.isEmpty(alias)){
            return;
        }
        if(TextUtils.isEmpty(aliasType)){
            return;
        }
        PushAgent.getInstance(context.getApplicationContext()!=null?context.getApplicationContext():context).deleteAlias(alias, aliasType, new UPushAliasCallback() {
            @Override
            public void onMessage(boolean isSuccess, String s) {
                LogUtils.d("PushAgent removeAlias "+isSuccess+" , "+s);
            }
        });
    }

    /**
     * Returns true when a request was sent, not when it succeeded. The Umeng outcome reaches the
     * listener as an EasyBaseEvent with code 0 for success and -1 for failure. The Huawei branch
     * is checked first and returns true without testing topicTags for empty. When Oppo push is
     * present, the method returns false and subscribes nothing.
     */
    public static boolean subscribeTopicTags(Context context, String topicTags, final Consumer<EasyBaseEvent> listener){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return false;
        }
        if(HuaweiPushUtils.isHuaweiPushSupport(context)){
            HuaweiPushUtils.subscribeTopicTags(context, topicTags, listener);
            return true;
        }else if(OppoPushUtils.isOppoPushSupport()){
            return false;
        }else if(!isUmengPushSupport()){
            return false;
        }else if(TextUtils.isEmpty(topicTags)){
            return false;
        }else{
            PushAgent.getInstance(context.getApplicationContext()!=null?context.getApplicationContext():context).getTagManager().addTags(new UPushTagCallback<ITagManager.Result>() {
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    LogUtils.d("PushAgent subscribeTopicTags "+isSuccess+" , "+result);
                    if(listener!=null){
                        try {
                            // Exceptions thrown by the listener are caught and discarded, so they
                            // cannot reach the SDK callback thread.
                            listener.accept(new EasyBaseEvent(isSuccess?0:-1, result.status));
                        } catch (Throwable e) {
                        }
                    }
                }
            }, topicTags);
            return true;
        }
    }

    /**
     * Mirrors subscribeTopicTags, with the same routing order and the same return rules, but
     * removes the tags.
     */
    public static boolean unsubscribeTopicTags(Context context, String topicTags, final Consumer<EasyBaseEvent> listener){
        if(PolicyAgreementUtils.getPolicyAgreementAllow(context)!=1){
            return false;
        }
        if(HuaweiPushUtils.isHuaweiPushSupport(context)){
            HuaweiPushUtils.unsubscribeTopicTags(context, topicTags, listener);
            return true;
        }else if(OppoPushUtils.isOppoPushSupport()){
            return false;
        }else if(!isUmengPushSupport()){
            return false;
        }else if(TextUtils.isEmpty(topicTags)){
            return false;
        }else{
            PushAgent.getInstance(context.getApplicationContext()!=null?context.getApplicationContext():context).getTagManager().deleteTags(new UPushTagCallback<ITagManager.Result>() {
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {
                    LogUtils.d("PushAgent unsubscribeTopicTags "+isSuccess+" , "+result);
                    if(listener!=null){
                        try {
                            listener.accept(new EasyBaseEvent(isSuccess?0:-1, result.status));
                        } catch (Throwable e) {
                        }
                    }
                }
            }, topicTags);
            return true;
        }
    }

    /**
     * Receives registration, enable and disable results. In registerPushAgent, onSuccess can be
     * called more than once per call.
     */
    public interface PushAgentCallback{
        void onSuccess();
        void onFailure(String code, String errorMsg);
    }
}
