/*
 * Wraps analytics reporting behind static methods, each of which does nothing unless the stored
 * policy agreement is 1 and the Umeng MobclickAgent class is on the classpath. initAppAgent does
 * the SDK setup. It reads the app key, channel and secret from manifest meta-data and calls
 * preInit before init. The event overloads funnel into one another: a label becomes a Bundle, the
 * Bundle becomes a map of non-null values, and an empty result falls back to a plain count event.
 * Event ids are upper-cased, and when Huawei HiAnalytics support is reported, the events are
 * mirrored there too.
 */
package cn.drabevex.easyandroid.util.umeng;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.easyandroid.huawei.HuaweiHiAnalyticsUtils;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppAgentUtils {

    /**
     * Checks for the class by name so the app still runs when the Umeng dependency is absent.
     * Every method below checks this before touching MobclickAgent.
     */
    public static boolean isUmengAgentSupport() {
        return ClassUtils.hasClass("com.umeng.analytics.MobclickAgent");
    }

    public static void initAppAgent(Context context) {
        // Without agreement value 1 this call sets nothing up. Once consent is given, initAppAgent
        // has to run again for the SDK to be configured.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        // 初始化
        // 开启调试模式
        UMConfigure.setLogEnabled(TextUtils.equals(PreferencesUtils.get(context, "umeng_debug", "0"), "1"));
        UMConfigure.setProcessEvent(true);//支持多进程打点

        // These manifest meta-data keys must be present for the SDK to identify the app.
        // UMENG_CHANNEL is the same key that ChannelUtils reads.
        String appKey = PackageManagerUtils.getMetaDataValue(context, "UMENG_APPKEY");
        String channelId = PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL");
        String secret = PackageManagerUtils.getMetaDataValue(context, "UMENG_MESSAGE_SECRET");

        // preInit is called before the full init, with the same key and channel.
        UMConfigure.preInit(context, appKey, channelId);
        UMConfigure.init(context, appKey, channelId, UMConfigure.DEVICE_TYPE_PHONE, secret);

        // 页面采集模式：自动采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);


        // 谷歌渠道不检测设备
        if (ChannelUtils.isChannelGoogle(context)) {
            // Device checking is turned off only when the channel meta-data equals "google",
            // ignoring case.
            MobclickAgent.setCheckDevice(false);
        }

        // HMS调试
        if (HuaweiHiAnalyticsUtils.isHuaweiHiAnalyticsSupport(context) && TextUtils.equals(PreferencesUtils.get(context, "umeng_debug", "0"), "1")) {
            // HiAnalytics logging follows the same "umeng_debug" switch as Umeng logging, but only
            // where Huawei analytics is supported.
            HiAnalyticsTools.enableLog();
        }
    }

    /**
     * 页面开始
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(Context context, String pageName) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        // Pass the same pageName to onPageEnd to close this page.
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * 页面结束
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(Context context, String pageName) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * 统计计数事件触发次数。
     *
     * @param eventId 事件Id
     */
    public static void onEvent(Context context, String eventId) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        // Upper-casing with a fixed locale makes "click_buy" and "Click_Buy" one event, and keeps
        // the result independent of the device's language settings.
        MobclickAgent.onEvent(context, eventId.toUpperCase(Locale.CHINA));
        // HMS统计
        if (HuaweiHiAnalyticsUtils.isHuaweiHiAnalyticsSupport(context)) {
            // The HMS copy of the event carries no parameters.
            HiAnalytics.getInstance(context).onEvent(eventId.toUpperCase(Locale.CHINA), null);
        }
    }

    /**
     * 统计计数事件触发次数。
     *
     * @param eventId 事件Id
     * @param label   分类标签，以event_tag属性上报
     */
    public static void onEvent(Context context, String eventId, String label) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        // The label is sent as the attribute "event_tag" through the Bundle overload, which
        // repeats the consent and SDK checks.
        Bundle bundle = new Bundle();
        bundle.putString("event_tag", label);
        onEvent(context, eventId.toUpperCase(Locale.CHINA), bundle);
    }


    /**
     * 统计点击行为各属性被触发的次数.
     *
     * @param eventId 事件Id
     * @param map     属性名称及值
     */
    public static void onEvent(Context context, String eventId, Bundle map) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        if (map != null) {
            // Only non-null Bundle values are copied, so a Bundle holding only nulls ends up empty
            // and falls through to the plain count event.
            Map<String, Object> values = new HashMap<>();
            for (String key : map.keySet()) {
                if (map.get(key) != null) {
                    values.put(key, map.get(key));
                }
            }
            if (!values.isEmpty()) {
                // Sends the filtered map as event attributes.
                MobclickAgent.onEventObject(context, eventId.toUpperCase(Locale.CHINA), values);
                // HMS统计
                if (HuaweiHiAnalyticsUtils.isHuaweiHiAnalyticsSupport(context)) {
                    // HiAnalytics receives the original Bundle, not the filtered map.
                    HiAnalytics.getInstance(context).onEvent(eventId.toUpperCase(Locale.CHINA), map);
                }
                return;
            }
        }
        // Reached for a null Bundle or one with no non-null values. The event is then recorded as
        // a simple count.
        onEvent(context, eventId.toUpperCase(Locale.CHINA));
    }

    /**
     * 登入
     */
    public static void onProfileSignIn(Context context, String userId) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        MobclickAgent.onProfileSignIn(userId);
    }

    /**
     * 登入
     */
    public static void onProfileSignIn(Context context, String provider, String userId) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        // Same as the single-argument sign-in, but also names the account provider.
        MobclickAgent.onProfileSignIn(provider, userId);
    }

    /**
     * 登出
     */
    public static void onProfileSignOff(Context context) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        MobclickAgent.onProfileSignOff();
    }

    /**
     * 上报到友盟的错误统计
     */
    public static void reportError(Context context, String error) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        // Sends a plain error message. The Throwable overload below sends an exception instead.
        MobclickAgent.reportError(context, error);
    }

    /**
     * 上报到友盟的错误统计
     */
    public static void reportError(Context context, Throwable throwable) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return;
        }
        if (!isUmengAgentSupport()) {
            return;
        }
        MobclickAgent.reportError(context, throwable);
    }

}
