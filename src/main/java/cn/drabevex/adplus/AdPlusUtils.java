/*
 * Static helpers for the ad layer. They choose which ad SDK serves an ad key by a weighted random
 * draw over configured percentages, resolve app and unit ids from config keys, and throttle ads
 * with counters and timestamps kept in preferences. They also build the VIP prompt, the free-VIP
 * dialog, close buttons and the ad label inside FrameLayout or RelativeLayout containers. Shared
 * state lives only in preferences: both interval checks increment one counter and reset one
 * timestamp, a per-day counter limits daily use, and the debug flag changes both unit-id lookup
 * and logging. Null-safe listener forwarders let SDK callbacks report events without checking for
 * a listener.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.DeviceUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Every member is static and the class has no fields, so all state it keeps goes through
 * PreferencesUtils or is read from ConfigUtils.
 */
public class AdPlusUtils {

    /**
     * Does nothing unless the activity is an EasyActivity, because
     * LoadingDialogFragment.dismissCurrent needs that type.
     */
    public static void dismissLoadingDialog(Activity activity) {
        if (activity instanceof EasyActivity) {
            // A one-item Observable hops from any calling thread onto the main thread before
            // touching the fragment, so SDK callbacks on background threads can call this.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    LoadingDialogFragment.dismissCurrent(((EasyActivity) activity));
                }
            });
        }
    }

    /**
     * Uses the non-cancelable path, the only path that shows a dialog.
     */
    public static void showLoadingDialog(Activity activity) {
        showLoadingDialog(activity, false);
    }

    /**
     * With cancelable true the call returns without showing anything; with false it needs an
     * EasyActivity, as dismissLoadingDialog does.
     */
    public static void showLoadingDialog(Activity activity, boolean cancelable) {
        if (!cancelable) {
            if (activity instanceof EasyActivity) {
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        // The dialog text is the video-ad loading string, whatever ad type asked
                        // for it.
                        LoadingDialogFragment.newInstance().text(R.string.tips_video_ad_loading).show(((EasyActivity) activity));
                    }
                });
            }
        }
    }

    /**
     * 判断adbase是否存在
     */
    public static boolean adBaseExist(String adBase) {
        // Names compare case-insensitively, and each name counts only if a known class of that SDK
        // can be found through ClassUtils.hasClass; any other name returns false.
        if ("CSJ".equalsIgnoreCase(adBase) && ClassUtils.hasClass("com.bytedance.sdk.openadsdk.TTAdSdk")) {
            return true;
        } else if ("GDT".equalsIgnoreCase(adBase) && ClassUtils.hasClass("com.qq.e.ads.splash.SplashAD")) {
            return true;
        } else if ("ADMOB".equalsIgnoreCase(adBase) && ClassUtils.hasClass("com.google.android.gms.ads.MobileAds")) {
            return true;
        } else if ("SPECIAL".equalsIgnoreCase(adBase) && ClassUtils.hasClass("cn.drabevex.adplus.AdBaseSPECIAL")) {
            return true;
        }
        return false;
    }

    /**
     * 根据adPercent随机广告商key
     */
    public static String randAdBaseType(Context context, String adKey, List<String> notLoadAdBaseList) {
        // The channel is read once and used twice: for per-channel weight overrides and for the
        // google versus non-google filtering below.
        String channel = ChannelUtils.getChannel(context);
        // Uppercasing makes names like "csj" match the uppercase names used in adBaseExist and the
        // channel filter; override and app-id keys are then built with the uppercase name.
        String adPercent = getAdPercent(context, adKey).toUpperCase(Locale.US);
        if (!TextUtils.isEmpty(adPercent)) {
            // Expected format is name:weight pairs joined by semicolons, for example
            // "CSJ:30;GDT:70".
            String[] adPercentList = adPercent.split(";");
            HashMap<String, Integer> adBaseKeyMap = new HashMap<String, Integer>();
            for (int i = 0; i < adPercentList.length; i++) {
                // An entry without a colon gives a one-element array, and reading index 1 then
                // throws ArrayIndexOutOfBoundsException.
                String[] adBasePercentList = adPercentList[i].split(":");
                String adBaseName = adBasePercentList[0];
                String percentValue = adBasePercentList[1];
                // A non-empty per-channel value stored by setChannelAdPercentValue replaces the
                // configured weight for this ad key and channel.
                String channelPercentValue = getChannelAdPercentValue(context, channel, adBaseName, adKey);
                if (!TextUtils.isEmpty(channelPercentValue)) {
                    percentValue = channelPercentValue;
                }
                // Filters run in order: excluded list, missing app id, missing SDK class, then
                // weight above zero; only entries that pass all of them enter the map, and a
                // repeated name overwrites the earlier weight.
                if (notLoadAdBaseList != null && notLoadAdBaseList.contains(adBaseName)) { //过滤掉不加载的广告
                    LogUtils.d(adBaseName + " is exclued ");
                } else if (TextUtils.isEmpty(getAppId(context, adBaseName))) {
                    LogUtils.d(adBaseName  + " appid is null");
                } else if (!adBaseExist(adBaseName)) { //判断SDK类是不是没有导入
                    LogUtils.d(adBaseName  + " not exist");
                } else if (!TextUtils.isEmpty(percentValue) && Integer.parseInt(percentValue) > 0) {
                    adBaseKeyMap.put(adBaseName, Integer.parseInt(percentValue));
                } else {
                    LogUtils.d(adBaseName  + " percent is 0");
                }
            }

            // Channel filtering runs after the weights are collected, so a base that passed every
            // earlier check is still dropped here for the wrong channel.
            if ("google".equalsIgnoreCase(channel)) { //google渠道屏蔽国内SDK
                adBaseKeyMap.remove("CSJ");
                adBaseKeyMap.remove("GDT");
                adBaseKeyMap.remove("HUAWEI");
                adBaseKeyMap.remove("SPECIAL");
            } else { //非google渠道屏蔽谷歌SDK
                adBaseKeyMap.remove("ADMOB");
                adBaseKeyMap.remove("PANGLE");
                if (!DeviceUtils.isHuaweiDevice(context)) { //判断是不是华为设备
                    adBaseKeyMap.remove("HUAWEI");
                }
            }

            // The map is serialized to JSON on every call, but debugLog prints it only when the
            // debug flag is set.
            debugLog(context, GsonUtils.toJson(adBaseKeyMap));

            //删除过滤掉的广告后如果只剩一个，那就直接返回剩下的
            if (adBaseKeyMap.keySet().size() == 1) {
                for (Map.Entry<String, Integer> stringIntegerEntry : adBaseKeyMap.entrySet()) {
                    return stringIntegerEntry.getKey();
                }
            }

            // Weighted draw: each base owns a slice of 1..total as wide as its weight, so its
            // chance is weight/total whatever order the HashMap iterates in.
            if (adBaseKeyMap.keySet().size() > 1) {
                int total = 0;
                for (Map.Entry<String, Integer> stringIntegerEntry : adBaseKeyMap.entrySet()) { //获取总数量
                    total += stringIntegerEntry.getValue();
                }
                // Example: CSJ 30 and GDT 70 give total 100 and rand in 1..100; if CSJ comes
                // first, 1..30 picks CSJ and 31..100 picks GDT.
                int rand = new Random().nextInt(total) + 1; //根据总数量获取当前随机数
                int radandSum = 0;
                for (Map.Entry<String, Integer> stringIntegerEntry : adBaseKeyMap.entrySet()) {
                    radandSum += stringIntegerEntry.getValue();
                    // The running sum reaches total on the last entry, so a pick is always made
                    // once this loop runs.
                    if (rand <= radandSum) {
                        String adBaseKey = stringIntegerEntry.getKey();
                        debugLog(context, total + " - " + rand + " - " + radandSum + " - " + adBaseKey);
                        return adBaseKey;
                    }
                }
            }
        }
        // Returned when the config is empty or no base survives the filters, so callers must treat
        // "" as no ad.
        return "";
    }

    /**
     * A per-ad-key config such as ad_plus_ad_percent_banner_ad takes precedence over the shared
     * ad_plus_ad_percent value.
     */
    public static String getAdPercent(Context context, String adKey) {
        String percentValue = ConfigUtils.getConfig(context, "ad_plus_ad_percent_" + adKey);
        if (!TextUtils.isEmpty(percentValue)) {
            return percentValue;
        }
        return ConfigUtils.getConfig(context, "ad_plus_ad_percent");
    }

    /**
     * Example key for adKey banner_ad, base CSJ and channel google:
     * ad_plus_ad_percent_banner_ad_CSJ_google; an empty default means no override.
     */
    public static String getChannelAdPercentValue(Context context, String channelName, String adBase, String adKey) {
        return PreferencesUtils.get(context, "ad_plus_ad_percent_" + adKey + "_" + adBase + "_" + channelName, "");
    }

    /**
     * Read from ConfigUtils under ad_plus_app_id_ plus the base name as passed, which
     * randAdBaseType passes in uppercase.
     */
    public static String getAppId(Context context, String adBase) {
        return ConfigUtils.getConfig(context, "ad_plus_app_id_" + adBase);
    }

    /**
     * Lookup order: fixed ADMOB ids in debug mode, then the unit-specific config key, then the
     * generic key for the ad type and base.
     */
    public static String getUnitId(Context context, String unitName, String adBase, String adKey) {
        // In debug mode only ADMOB and the five listed ad keys return hard-coded ids; every other
        // combination falls through to the config lookup.
        if (isDebugEnable(context)) {
            if (TextUtils.equals(adBase, "ADMOB")) {
                if (TextUtils.equals(adKey, "splash_ad")) {
                    return "ca-app-pub-3940256099942544/9257395921";
                } else if (TextUtils.equals(adKey, "banner_ad")) {
                    return "ca-app-pub-3940256099942544/9214589741";
                } else if (TextUtils.equals(adKey, "native_ad")) {
                    return "ca-app-pub-3940256099942544/2247696110";
                } else if (TextUtils.equals(adKey, "interstitial_full_ad")) {
                    return "ca-app-pub-3940256099942544/1033173712";
                } else if (TextUtils.equals(adKey, "reward_ad")) {
                    return "ca-app-pub-3940256099942544/5224354917";
                }
            }
        }
        if (!TextUtils.isEmpty(unitName)) {
            // replace turns every "_ad" into "_id", so banner_ad with unit "home" and base CSJ
            // reads ad_plus_banner_id_home_CSJ.
            String unitValue = ConfigUtils.getConfig(context, "ad_plus_" + adKey.replace("_ad", "_id") + "_" + unitName + "_" + adBase);
            if (!TextUtils.isEmpty(unitValue)) {
                return unitValue;
            }
        }
        // The fallback drops the unit name, for example ad_plus_banner_id_CSJ; it is used when
        // unitName is empty or its key has no value.
        return ConfigUtils.getConfig(context, "ad_plus_" + adKey.replace("_ad", "_id") + "_" + adBase);
    }

    /**
     * The weight is stored as a string so getChannelAdPercentValue returns it in the form
     * randAdBaseType parses with Integer.parseInt.
     */
    public static void setChannelAdPercentValue(Context context, String channelName, String adBase, String adKey, int adPercent) {
        PreferencesUtils.set(context, "ad_plus_ad_percent_" + adKey + "_" + adBase + "_" + channelName, adPercent + "");
    }

    /**
     * Builds the same key names getUnitId reads, but writes them through PreferencesUtils while
     * getUnitId reads through ConfigUtils.
     */
    public static void setUnitId(Context context, String unitName, String adBase, String adKey, String unitId) {
        if (!TextUtils.isEmpty(unitName)) {
            PreferencesUtils.set(context, "ad_plus_" + adKey.replace("_ad", "_id") + "_" + unitName + "_" + adBase, unitId);
        } else {
            PreferencesUtils.set(context, "ad_plus_" + adKey.replace("_ad", "_id") + "_" + adBase, unitId);
        }
    }

    /**
     * "app_id" contains no "_ad", so its key becomes ad_plus_app_id_<adBase> without a unit name,
     * the same name getAppId looks up; the other ids follow the getUnitId key scheme.
     */
    public static void setAppIdAndUnitIds(Context context, String unitName, String adBase,
                                          String appId, String splashId, String bannerId, String nativeId, String interstitialId, String interstitialFullId, String rewardId) {
        setUnitId(context, unitName, adBase, "app_id", appId);
        setUnitId(context, unitName, adBase, "splash_ad", splashId);
        setUnitId(context, unitName, adBase, "banner_ad", bannerId);
        setUnitId(context, unitName, adBase, "native_ad", nativeId);
        setUnitId(context, unitName, adBase, "interstitial_ad", interstitialId);
        setUnitId(context, unitName, adBase, "interstitial_full_ad", interstitialFullId);
        setUnitId(context, unitName, adBase, "reward_ad", rewardId);
    }

    /**
     * 广告显示间隔次数检查
     */
    public static boolean adIntervalCheck(Context context) {
        // Defaults when unset: every 2nd call, residue 0, counter 0, last time 0 and a 60-second
        // window.
        int showInterval = PreferencesUtils.get(context, "ad_plus_ad_interval", 2);
        int showRand = PreferencesUtils.get(context, "ad_plus_ad_interval_residue", 0);
        int showInterval_Number = PreferencesUtils.get(context, "ad_plus_ad_interval_number", 0);
        long showInterval_StartTime = PreferencesUtils.get(context, "ad_plus_ad_interval_last_time", 0L);
        int showInterval_Millis = PreferencesUtils.get(context, "ad_plus_ad_interval_millis", 60000); //60s

        // Counter and timestamp are updated before deciding, on every call, so the window measures
        // time since the previous check, not since the last ad shown.
        PreferencesUtils.set(context, "ad_plus_ad_interval_number", showInterval_Number + 1);
        PreferencesUtils.set(context, "ad_plus_ad_interval_last_time", System.currentTimeMillis());
        // The first call ever sees a last time of 0 and passes, as does any call after a gap
        // longer than the window.
        if (System.currentTimeMillis() - showInterval_StartTime > showInterval_Millis) { //超过间隔时间
            return true;
        } else {
            if (showInterval > 1) {
                // With interval 2 and residue 0, calls inside the window read counter 0, 1, 2, 3
                // and pass on 0 and 2; counter 3 gives 3 % 2 = 1 and fails.
                if (showInterval_Number % showInterval == showRand) { //间隔广告每多少页展示
                    return true;
                } else {
                    return false;
                }
            }
        }
        // An interval of 1 or less disables counting, so every call within the window passes.
        return true;
    }

    /**
     * 广告最短间隔时间检查
     */
    public static boolean adMillisCheck(Context context) {
        // Uses the same preference keys as adIntervalCheck but passes only on elapsed time; the
        // window defaults to 180000 ms here against 60000 ms there when ad_plus_ad_interval_millis
        // is unset.
        int showInterval = PreferencesUtils.get(context, "ad_plus_ad_interval", 2);
        int showRand = PreferencesUtils.get(context, "ad_plus_ad_interval_residue", 0);
        int showInterval_Number = PreferencesUtils.get(context, "ad_plus_ad_interval_number", 0);
        long showInterval_StartTime = PreferencesUtils.get(context, "ad_plus_ad_interval_last_time", 0L);
        int showInterval_Millis = PreferencesUtils.get(context, "ad_plus_ad_interval_millis", 60000 * 3);

        PreferencesUtils.set(context, "ad_plus_ad_interval_number", showInterval_Number + 1);
        PreferencesUtils.set(context, "ad_plus_ad_interval_last_time", System.currentTimeMillis());
        // Every call resets the clock even when it fails, so with the default, calls made every
        // two minutes keep returning false.
        if (System.currentTimeMillis() - showInterval_StartTime > showInterval_Millis) {
            return true;
        }

        return false;
    }

    /**
     * 单日广告显示次数有限
     */
    public static boolean limitForDayCheck(Context activity) {
        // Uses a daily limit of 3 unless ad_plus_ad_limit_for_day is stored.
        return limitForDayCheck(activity, PreferencesUtils.get(activity, "ad_plus_ad_limit_for_day", 3));
    }

    public static boolean limitForDayCheck(Context activity, int limitForDay) {
        // The counter key carries the local date, for example ..._use_20240101 style yyyyMMdd, so
        // a new day starts again at zero.
        String todayKey = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        int todayUse = PreferencesUtils.get(activity, "ad_plus_ad_limit_for_day_use_" + todayKey, 0);
        PreferencesUtils.set(activity, "ad_plus_ad_limit_for_day_use_" + todayKey, todayUse + 1);
        // Compares the count read before the increment: with limit 3, the first four calls of a
        // day read 0 to 3 and return false, and the fifth reads 4 and returns true.
        return todayUse > limitForDay;
    }

    /**
     * 生成包含广告商、奖励类型、奖励数量和用户ID的extra
     */
    public static String buildExtra(Activity activity, String adBase, String rewardType, float rewardAmount) {
        // The amount is formatted with %s, so 10f becomes "10.0"; with no current user the userId
        // part is empty, as in adBaseType=CSJ&rewardType=coin&rewardAmount=10.0&userId=.
        return String.format("adBaseType=%s&rewardType=%s&rewardAmount=%s&userId=%s", adBase, rewardType, rewardAmount, UserBaseUtils.getCurUser(activity, false) != null ? UserBaseUtils.getCurUser(activity, false).getUserId() : "");
    }

    public static void showVipGetLayout(Activity activity, ViewGroup parent) {
        showVipGetLayout(activity, parent, true);
    }

    /**
     * Shows nothing for a null parent, in store-verify mode, for VIP users or when ads are off;
     * these checks run before any view is built.
     */
    public static void showVipGetLayout(Activity activity, ViewGroup parent, boolean checkAppStoreVerify) {
        if (parent == null) {
            return;
        }
        if (EasyPreferences.isStoreVerify(activity)) {
            return;
        }
        if (UserBaseUtils.isVip(activity)) {
            return;
        }
        if (!EasyPreferences.isShowAD(activity)) {
            return;
        }
        // Inflated with attachToRoot false so addChildView can attach it with its own layout
        // params.
        View adView = LayoutInflater.from(activity).inflate(R.layout.ad_plus_vip_get_layout, parent, false);
        ViewFindUtils.setOnClickListener(adView, R.id.ad_plus_vip_get_close_notice, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only hides the container; the prompt stays inside it until the next
                // removeAllViews.
                parent.setVisibility(View.GONE);
            }
        });
        ViewFindUtils.setOnClickListener(adView, R.id.ad_plus_vip_get_buy, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the VIP info screen and passes the config flag user_vip_exchange_enable as
                // canExchangeVip.
                EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "canExchangeVip=" + ConfigUtils.getConfig(activity, "user_vip_exchange_enable"));
            }
        });
        // removeAllViews hides the parent and addChildView shows it again, so this order leaves it
        // visible with only the prompt inside.
        removeAllViews(parent);
        addChildView(parent, adView);
    }

    public static boolean showFreeForDay(Activity activity, boolean checkLimitForDay) {
        return showFreeForDay(activity, true, checkLimitForDay);
    }

    public static boolean showFreeForDay(Activity activity, boolean ignoreExchange, boolean checkLimitForDay) {
        // Each call with checkLimitForDay also increments today's counter, and the dialog is
        // reached only once limitForDayCheck returns true for the day.
        if (checkLimitForDay && !limitForDayCheck(activity)) { //每天观看广告才可以
            return false;
        }
        // Uses the free-for-day text; ignoreExchange decides the cacheOnly value sent from the
        // positive button.
        return showAlertDialog(activity, R.string.user_vip_get_tip, R.string.user_vip_dialog_text_free_for_day, R.string.user_vip_dialog_button1, R.string.user_vip_dialog_button2, ignoreExchange);
    }

    public static boolean showFreeForFunction(Activity activity) {
        return showFreeForFunction(activity, true);
    }

    /**
     * Same dialog as showFreeForDay with the free-for-function text and no daily counter.
     */
    public static boolean showFreeForFunction(Activity activity, boolean ignoreExchange) {
        return showAlertDialog(activity, R.string.user_vip_get_tip, R.string.user_vip_dialog_text_free_for_function, R.string.user_vip_dialog_button1, R.string.user_vip_dialog_button2, ignoreExchange);
    }

    public static boolean showAlertDialog(Activity activity, int titleResId, int contentResId, int buttonTextResId1, int buttonTextResId2) {
        return showAlertDialog(activity, titleResId, contentResId, buttonTextResId1, buttonTextResId2, true);
    }

    /**
     * Returns false without a dialog for VIP users, when ads are off, when the activity is
     * destroyed or when the free-dialog config is not set.
     */
    public static boolean showAlertDialog(Activity activity, int titleResId, int contentResId, int buttonTextResId1, int buttonTextResId2, boolean ignoreExchange) {
        if (UserBaseUtils.isVip(activity)) { //vip不用显示
            return false;
        }
        if (!EasyPreferences.isShowAD(activity)) { //未开启广告无需显示
            return false;
        }
        if (ActivityUtils.isDestroyed(activity)) {
            return false;
        }
        // Only the exact string "1" enables the dialog; any other value, including empty, keeps it
        // off.
        if (!TextUtils.equals(ConfigUtils.getConfig(activity, "ad_plus_show_free_dialog"), "1")) {
            return false;
        }
        if (activity instanceof EasyActivity) {
            EasyActivity easyActivity = (EasyActivity) activity;
            // Any alert already showing is dismissed first, so repeated calls leave at most one on
            // screen.
            EasyAlertDialogFragment.dismissCurrent(easyActivity);

            EasyAlertDialogFragment.newInstance().title(titleResId).content(contentResId).positiveButton(buttonTextResId1, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int id) {
                            // ignoreExchange true sends cacheOnly=1 and false sends cacheOnly=0.
                            EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "cacheOnly=" + (ignoreExchange ? 1 : 0));
                        }
                    })
                    .negativeButton(buttonTextResId2, new EasyAlertDialogFragment.OnClickListener() {
                        // The negative button has no action of its own.
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int id) {

                        }
                    })
                    .show(easyActivity);
            // True only once the dialog has been shown; an activity that is not an EasyActivity
            // falls through to false.
            return true;
        }
        return false;
    }

    /**
     * The parent is made visible even when childView is null.
     */
    public static void addChildView(ViewGroup parent, View childView) {
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
            if (childView != null) {
                // Only FrameLayout and RelativeLayout parents receive the child, filling the
                // parent and centered; other ViewGroup types stay visible but empty.
                if (parent instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    parent.addView(childView, params);
                }

                if (parent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    parent.addView(childView, params);
                }
            }
        }
    }

    /**
     * Adds a 16dp close icon at the top-left of a FrameLayout or RelativeLayout; tapping it
     * reports onAdClosed to the listener.
     */
    public static void addAdDelViewLeft(ViewGroup viewGroup, AdPlus.AdPlusListener adPlusListener) {
        if (viewGroup != null) {
            // The preference ad_plus_add_ad_del_view defaults to 1; any other stored value skips
            // the button entirely.
            if (PreferencesUtils.get(viewGroup.getContext(), "ad_plus_add_ad_del_view", 1) != 1) {
                return;
            }
            viewGroup.setVisibility(View.VISIBLE);
            ImageView adCloseImage = new ImageView(viewGroup.getContext());
            adCloseImage.setImageResource(R.drawable.adplus_delete1);
            adCloseImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adCloseImage.setPadding(0, 0, 0, 0);
            adCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close event carries an empty base name, since this button is not tied to
                    // one SDK.
                    AdPlusUtils.onAdClosed(adPlusListener, "");
                }
            });
            if (viewGroup instanceof FrameLayout) {
                // Width and height are both 16dp, with 2dp margins converted to pixels for this
                // context.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenUtils.dp2px(viewGroup.getContext(), 16), DimenUtils.dp2px(viewGroup.getContext(), 16));
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.topMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.bottomMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.leftMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.rightMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                viewGroup.addView(adCloseImage, params);
            }

            if (viewGroup instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimenUtils.dp2px(viewGroup.getContext(), 16), DimenUtils.dp2px(viewGroup.getContext(), 16));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.topMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.bottomMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.leftMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.rightMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                viewGroup.addView(adCloseImage, params);
            }
        }
    }

    /**
     * Same as addAdDelViewLeft, with the icon pinned to the top-right corner.
     */
    public static void addAdDelViewRight(ViewGroup viewGroup, AdPlus.AdPlusListener adPlusListener) {
        if (viewGroup != null) {
            if (PreferencesUtils.get(viewGroup.getContext(), "ad_plus_add_ad_del_view", 1) != 1) {
                return;
            }
            viewGroup.setVisibility(View.VISIBLE);
            ImageView adCloseImage = new ImageView(viewGroup.getContext());
            adCloseImage.setImageResource(R.drawable.adplus_delete1);
            adCloseImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            adCloseImage.setPadding(0, 0, 0, 0);
            adCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdPlusUtils.onAdClosed(adPlusListener, "");
                }
            });
            if (viewGroup instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenUtils.dp2px(viewGroup.getContext(), 16), DimenUtils.dp2px(viewGroup.getContext(), 16));
                // Only the horizontal gravity differs from the left variant.
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.topMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.bottomMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.leftMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.rightMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                viewGroup.addView(adCloseImage, params);
            }
            if (viewGroup instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimenUtils.dp2px(viewGroup.getContext(), 16), DimenUtils.dp2px(viewGroup.getContext(), 16));
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.topMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.bottomMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.leftMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                params.rightMargin = DimenUtils.dp2px(viewGroup.getContext(), 2);
                viewGroup.addView(adCloseImage, params);
            }
        }
    }

    /**
     * Marks an ad in its container with a small label at the bottom left.
     */
    public static void addAdTextView(ViewGroup viewGroup) {
        // Unlike the close buttons, this does not change the container's visibility and ignores
        // the del-view preference.
        if (viewGroup != null) {
            TextView adText = new TextView(viewGroup.getContext());
            adText.setText(R.string.ad_plus_add_text_view);
            adText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            adText.setTextColor(Color.WHITE);
            adText.setBackgroundColor(0x66000000);
            // Added after the ad views, so in a FrameLayout it draws above them; other ViewGroup
            // types get no label.
            if (viewGroup instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                viewGroup.addView(adText, params);
            }
            if (viewGroup instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                viewGroup.addView(adText, params);
            }
        }
    }

    /**
     * No ads for VIP users or while ads are off.
     */
    public static boolean isBlocked(Context context) {
        // Same VIP and ads-off checks that showAlertDialog and showVipGetLayout apply before
        // showing anything.
        return UserBaseUtils.isVip(context) || !EasyPreferences.isShowAD(context);
    }

    /**
     * Interstitials outside the google channel, at most one per interval (as
     * AdPlusInterstitialActivity.showInterstitialAd decides).
     */
    public static boolean isInterstitialEnabled(Context context) {
        // The google channel short-circuits before adMillisCheck, so only other channels update
        // the shared counter and timestamp here.
        return !ChannelUtils.isChannelGoogle(context) && adMillisCheck(context);
    }

    /**
     * Hides the container before clearing it, so an emptied ad slot takes no layout space until
     * addChildView shows it again.
     */
    public static void removeAllViews(ViewGroup viewGroup) {
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
            viewGroup.removeAllViews();
        }
    }

    /**
     * The flag switches getUnitId to its fixed ADMOB ids and turns on debugLog output.
     */
    public static void setDebugEnable(Context context, boolean enable) {
        PreferencesUtils.set(context, "ad_plus_debug_enable", enable);
    }

    public static boolean isDebugEnable(Context context) {
        return PreferencesUtils.get(context, "ad_plus_debug_enable", false);
    }

    /**
     * Writes at error level with an "AdPlus " prefix, and only while the debug flag is set.
     */
    public static void debugLog(Context context, String logStr) {
        if (isDebugEnable(context)) {
            LogUtils.e("AdPlus " + logStr);
        }
    }

    /**
     * Each forwarder does nothing for a null listener, so SDK callbacks can report events without
     * their own null checks.
     */
    public static void onAdFailed(AdPlus.AdPlusListener adPlusListener, String adBase, int errCode, String errMessage) {
        if (adPlusListener != null) {
            adPlusListener.onAdFailed(adBase, errCode, errMessage);
        }
    }

    public static void onAdStarted(AdPlus.AdPlusListener adPlusListener, String adBase) {
        if (adPlusListener != null) {
            adPlusListener.onAdStarted(adBase);
        }
    }

    public static void onAdLoaded(AdPlus.AdPlusListener adPlusListener, String adBase) {
        if (adPlusListener != null) {
            adPlusListener.onAdLoaded(adBase);
        }
    }

    public static void onAdOpened(AdPlus.AdPlusListener adPlusListener, String adBase) {
        if (adPlusListener != null) {
            adPlusListener.onAdOpened(adBase);
        }
    }

    public static void onAdClicked(AdPlus.AdPlusListener adPlusListener, String adBase) {
        if (adPlusListener != null) {
            adPlusListener.onAdClicked(adBase);
        }
    }

    public static void onAdClosed(AdPlus.AdPlusListener adPlusListener, String adBase) {
        if (adPlusListener != null) {
            adPlusListener.onAdClosed(adBase);
        }
    }

    /**
     * The reward type and amount are passed on unchanged, the same values buildExtra places in its
     * extra string.
     */
    public static void onReward(AdPlus.AdPlusListener adPlusListener, String adBase, String rewardType, float rewardAmount) {
        if (adPlusListener != null) {
            adPlusListener.onReward(adBase, rewardType, rewardAmount);
        }
    }

    /**
     * Hands the rendered native view to the listener.
     */
    public static void onRenderSuccess(AdPlus.AdPlusListener adPlusListener, String adBase, View nativeAdView) {
        if (adPlusListener != null) {
            adPlusListener.onRenderSuccess(adBase, nativeAdView);
        }
    }

}
