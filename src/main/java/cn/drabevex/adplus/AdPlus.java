/*
 * Picks an ad network for each request, loads the ad through a per-network controller, and moves
 * on to another network when one fails. Each ad style has a chain of overloads: the shortest fills
 * in defaults, the next chooses a network type, the next looks up app and unit ids, and the
 * longest runs the checks, builds or reuses the controller, initialises it and loads. The
 * controller in adBase and the exclude list are shared by every style on one instance. With retry
 * on, each failed type is excluded and the chain restarts at the type-choosing overload, until an
 * ad opens or the chosen type is empty.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance holds a single controller at a time, so loading another style with a different
 * network on the same instance replaces adBase. Callers keep the instance so that resume, pause
 * and destroy reach whichever controller is current.
 */
public class AdPlus {

    /**
     * Network names that newAdBase matches ignoring case and that adBaseType() returns; the
     * exclude list stores whichever string a failure reports, as given.
     */
    public static final String AD_BASE_TYPE_CSJ = "CSJ";
    public static final String AD_BASE_TYPE_GDT = "GDT";
    public static final String AD_BASE_TYPE_ADMOB = "ADMOB";
    public static final String AD_BASE_TYPE_SPECIAL = "SPECIAL";

    /**
     * Style keys passed to isAdCached, AdPlusUtils.randAdBaseType and AdPlusUtils.getUnitId, so
     * cached state, type choice and unit ids are all kept apart per style.
     */
    public static final String AD_STYLE_TYPE_SPLASH_AD = "splash_ad";
    public static final String AD_STYLE_TYPE_BANNER_AD = "banner_ad";
    public static final String AD_STYLE_TYPE_NATIVE_AD = "native_ad";
    public static final String AD_STYLE_TYPE_REWARD_AD = "reward_ad";
    public static final String AD_STYLE_TYPE_INTERSTITIAL_AD = "interstitial_ad";
    public static final String AD_STYLE_TYPE_INTERSTITIAL_FULL_AD = "interstitial_full_ad";

    /**
     * Handed to AdBase.init by every longest load overload, and the real load call sits inside
     * onInit, so no ad is requested until the controller calls back.
     */
    public interface AdPlusInitCallback{
        void onInit();
    }

    /**
     * Every method has an empty default body, so a caller overrides only the events it cares
     * about; the wrapper listeners below forward each event to the caller's listener through
     * AdPlusUtils.
     */
    public interface AdPlusListener {
        /**
         * With retry on, this can arrive once per failed type within one round, so a caller may
         * see several failures before an ad finally opens; checks made in this class report code
         * -1.
         */
        default void onAdFailed(String adBaseType, int code, String message) {

        }

        default void onAdStarted(String adBaseType) {

        }

        default void onAdLoaded(String adBaseType) {

        }

        default void onAdOpened(String adBaseType) {

        }

        default void onAdClicked(String adBaseType) {

        }

        /**
         * Carries the view the controller rendered; the wrappers in this class pass it on and
         * leave adBase set.
         */
        default void onRenderSuccess(String adBaseType, View view) {

        }

        default void onAdClosed(String adBaseType) {

        }

        /**
         * The wrappers forward the reward type and amount exactly as the controller reports them,
         * which may differ from what loadRewardAd requested.
         */
        default void onReward(String adBaseType, String rewardType, float rewardAmount) {

        }
    }

    /**
     * Current network controller. It is null until a load creates one, and it is set back to null
     * after a close, click, reward, failure or rejected type. newAdBase reuses it when the next
     * type names the same network.
     */
    protected AdBase adBase;

    /**
     * Types that failed during the current round of loads. The list is only added to by
     * excludeAdBaseType, and cleared in onAdOpened or when no type is left to choose.
     */
    protected List<String> excludeAdBaseTypeList = new ArrayList<>();
    /**
     * When true, each type-specific failure adds the type to the exclude list and restarts the
     * load. When false, the failure is only reported and the type is not excluded, so the next
     * call may draw the same type again.
     */
    protected boolean retry = true;
    /**
     * When true, a VIP user gets an immediate failure for splash, banner, native and both
     * interstitial styles; the reward path has no such check.
     */
    protected boolean vipJump = true;
    /**
     * Read only in the banner and native close callbacks, where true makes
     * AdPlusUtils.showVipGetLayout run on the ad's parent view.
     */
    protected boolean vipGet = false;

    /**
     * Forwarded only to the current controller; the call is dropped while adBase is null, for
     * example after a close has released it.
     */
    public void resume() {
        if (adBase != null) {
            adBase.resume();
        }
    }

    public void pause() {
        if (adBase != null) {
            adBase.pause();
        }
    }

    /**
     * Leaves the field set, so isAdCached and newAdBase still see this controller until a callback
     * or a rejected type clears it.
     */
    public void destroy() {
        if (adBase != null) {
            adBase.destroy();
        }
    }

    /**
     * Setters return this so they can be chained before a load, e.g.
     * retry(false).vipJump(true).loadBannerAd(...).
     */
    public AdPlus retry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public AdPlus vipJump(boolean vipJump) {
        this.vipJump = vipJump;
        return this;
    }

    public AdPlus vipGet(boolean vipGet) {
        this.vipGet = vipGet;
        return this;
    }

    /**
     * 获取广告控制器
     *
     * @return 广告控制器
     */
    public AdBase adBase() {
        return adBase;
    }

    /**
     * Adds each given type once and skips duplicates; a null or empty varargs leaves the list
     * unchanged. Returning this lets the retry paths chain excludeAdBaseType(type).loadX(...).
     * Example: list [CSJ] plus (CSJ, GDT) gives [CSJ, GDT].
     */
    public AdPlus excludeAdBaseType(String... adBaseTypes) {
        if (adBaseTypes != null && adBaseTypes.length > 0) {
            for (String type : adBaseTypes) {
                if (excludeAdBaseTypeList != null && !excludeAdBaseTypeList.contains(type)) {
                    excludeAdBaseTypeList.add(type);
                }
            }
        }
        return this;
    }

    /**
     * Returns the live field rather than a copy, so any change a caller makes to it affects the
     * next type choice and the next exclusion check.
     */
    public List<String> excludeAdBaseTypeList() {
        return excludeAdBaseTypeList;
    }

    /**
     * Maps a type name, ignoring case, to a controller, but only when AdPlusUtils.adBaseExist
     * accepts that type. If adBase is already of that class it is returned as is, which keeps any
     * ad it has cached; otherwise a new controller is built. An unknown name, or a known one that
     * fails the existence check, gives null, which the load paths treat as a failed type. Example:
     * adBase is an AdBaseGDT and the type is "gdt", so the same object comes back.
     */
    public AdBase newAdBase(Activity activity, String adBaseType) {
        if (AD_BASE_TYPE_CSJ.equalsIgnoreCase(adBaseType) && AdPlusUtils.adBaseExist(adBaseType)) {
            return adBase instanceof AdBaseCSJ ? adBase : new AdBaseCSJ();
        }
        if (AD_BASE_TYPE_GDT.equalsIgnoreCase(adBaseType) && AdPlusUtils.adBaseExist(adBaseType)) {
            return adBase instanceof AdBaseGDT ? adBase : new AdBaseGDT();
        }
        if (AD_BASE_TYPE_ADMOB.equalsIgnoreCase(adBaseType) && AdPlusUtils.adBaseExist(adBaseType)) {
            return adBase instanceof AdBaseADMOB ? adBase : new AdBaseADMOB();
        }
        if (AD_BASE_TYPE_SPECIAL.equalsIgnoreCase(adBaseType) && AdPlusUtils.adBaseExist(adBaseType)) {
            return adBase instanceof AdBaseSPECIAL ? adBase : new AdBaseSPECIAL();
        }

        return null;
    }

    /**
     * Derives the name from the controller's class rather than from stored state; gives the empty
     * string when adBase is null or of none of the four classes.
     */
    public String adBaseType() {
        if (adBase != null && adBase instanceof AdBaseADMOB) {
            return AD_BASE_TYPE_ADMOB;
        }
        if (adBase != null && adBase instanceof AdBaseCSJ) {
            return AD_BASE_TYPE_CSJ;
        }
        if (adBase != null && adBase instanceof AdBaseGDT) {
            return AD_BASE_TYPE_GDT;
        }
        if (adBase != null && adBase instanceof AdBaseSPECIAL) {
            return AD_BASE_TYPE_SPECIAL;
        }
        return "";
    }

    /**
     * A null or empty type is never reported as excluded. Matching is exact, while newAdBase
     * ignores case, so "csj" is not found in a list holding "CSJ".
     */
    public boolean inExcludeList(String adBaseType){
        if (!TextUtils.isEmpty(adBaseType) && excludeAdBaseTypeList != null && excludeAdBaseTypeList.contains(adBaseType)) {
            return true;
        }
        return false;
    }

    /**
     * False whenever no controller exists; otherwise the current controller answers for the given
     * style.
     */
    public boolean isAdCached(Context context, String adStyleType) {
        return adBase != null && adBase.isAdCached(context, adStyleType);
    }

    /**
     * Defaults are -1 for both weights, no cache-only mode and an empty template name, all of
     * which are passed down to getUnitId and to the controller.
     */
    public void loadSplashAd(Activity activity, ViewGroup adParent, final AdPlusListener listener) {
        loadSplashAd(activity, adParent, -1, -1, false, "", listener);
    }

    /**
     * Retries re-enter here after adBase has been set to null, so isAdCached is false for them and
     * a fresh type is always drawn against the grown exclude list.
     */
    public void loadSplashAd(Activity activity, ViewGroup adParent, int widthWeight, int heightWeight, boolean cacheOnly, String adTemplateName, final AdPlusListener listener) {
        String adBaseType = "";
        if (isAdCached(activity, AD_STYLE_TYPE_SPLASH_AD)) {// 已有缓存广告状态下不切换基类
            adBaseType = adBase == null ? "" : adBase.adBaseType();
        } else {
            // The exclude list is passed along with the style. If the result is empty, the longest
            // overload reports a failure and clears the list.
            adBaseType = AdPlusUtils.randAdBaseType(activity, AD_STYLE_TYPE_SPLASH_AD, excludeAdBaseTypeList);
        }

        loadSplashAd(activity, adParent, widthWeight, heightWeight, cacheOnly, adTemplateName, adBaseType, listener);
    }

    /**
     * The app id depends on the type alone, while the unit id also depends on the template and the
     * splash style. Either may come back empty, but only the unit id is checked later.
     */
    public void loadSplashAd(Activity activity, ViewGroup adParent, int widthWeight, int heightWeight, boolean cacheOnly, String adTemplateName, final String adBaseType, final AdPlusListener listener) {
        loadSplashAd(activity, adParent, widthWeight, heightWeight, cacheOnly, adTemplateName, adBaseType, AdPlusUtils.getAppId(activity, adBaseType), AdPlusUtils.getUnitId(activity, adTemplateName, adBaseType, AdPlus.AD_STYLE_TYPE_SPLASH_AD), listener);
    }

    /**
     * The first four checks (VIP, the show-ad switch, a destroyed activity and the policy state)
     * do not depend on the type. So they return without excluding anything and without retrying.
     * Only the type-specific checks further down feed the retry loop.
     */
    public void loadSplashAd(final Activity activity, final ViewGroup adParent, final int widthWeight, final int heightWeight, final boolean cacheOnly, final String adTemplateName, final String adBaseType, final String appID, final String adUnitID, final AdPlusListener listener) {
        if (vipJump && UserBaseUtils.isVip(activity)) {
            AdPlusUtils.debugLog(activity, "loadSplashAd user is vip " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd user is vip");
            return;
        }
        if(!EasyPreferences.isShowAD(activity)){
            AdPlusUtils.debugLog(activity, "loadSplashAd show ad is 0 " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd show ad is 0");
            return;
        }
        if (ActivityUtils.isDestroyed(activity)) {
            AdPlusUtils.debugLog(activity, "loadSplashAd activity is destroyed " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd activity is destroyed");
            return;
        }
        // Loading goes on only when the value is exactly 1; any other value counts as refusal.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            AdPlusUtils.debugLog(activity, "loadSplashAd policy is not allow " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd policy is not allow");
            return;
        }
        // An empty type ends the round, and clearing the list lets the next call choose from every
        // type again. Example: if CSJ and GDT have both failed, the list is [CSJ, GDT]; should the
        // next draw be empty, the caller gets this failure and the list becomes [].
        if (TextUtils.isEmpty(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadSplashAd adBaseType is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd adBaseType is null");
            excludeAdBaseTypeList.clear();
            return;
        }
        // A type can arrive here already excluded, for example from the cached branch, which takes
        // the controller's own type, or from a caller passing the type directly. Setting adBase to
        // null before retrying makes the retry's isAdCached false, so it draws instead of reusing.
        if (inExcludeList(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadSplashAd is in exclude list " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd is exclude list");
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadSplashAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadSplashAd(activity, adParent, widthWeight, heightWeight, cacheOnly, adTemplateName, listener);
            }
            return;
        }

        // Overwrites the shared field, replacing any controller of another network that an earlier
        // load left behind.
        adBase = newAdBase(activity, adBaseType); // 获取不重复的基类
        // Null means the type is unknown or was rejected by adBaseExist; it is excluded and, with
        // retry on, another type is tried.
        if (adBase == null) {
            AdPlusUtils.debugLog(activity, "loadSplashAd adBase is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd adBase is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadSplashAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadSplashAd(activity, adParent, widthWeight, heightWeight, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        // A missing unit id for this type and style is a problem of this type only, so it is
        // excluded like a failed load.
        if (TextUtils.isEmpty(adUnitID)) {
            AdPlusUtils.debugLog(activity, "loadSplashAd unitId is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadSplashAd unitId is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadSplashAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadSplashAd(activity, adParent, widthWeight, heightWeight, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        // Both conditions already hold after the returns above, so this branch always runs from
        // here.
        if (this.adBase != null && !TextUtils.isEmpty(adUnitID)) {
            // The appID is passed even if empty, since only the unit id was checked.
            this.adBase.init(activity, adBaseType, appID, new AdPlusInitCallback() {
                @Override
                public void onInit() {
                    // Each wrapper method records the event with AppAgentUtils, writes a debug log
                    // and then forwards to the caller's listener. Inside these methods, adBaseType
                    // is the value the controller reports, which shadows the requested one, so a
                    // retry excludes the type named by the callback.
                    adBase.loadSplashAd(activity, adParent, widthWeight, heightWeight, cacheOnly, adTemplateName, adBaseType, appID, adUnitID, new AdPlusListener() {
                        @Override
                        public void onAdFailed(String adBaseType, int code, String message) {
                            // The event value joins type and code, e.g. type GDT with code 5 gives
                            // "GDT_5".
                            AppAgentUtils.onEvent(activity, "ON_AD_FAILED", adBaseType + "_" + code);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onAdFailed " + adBaseType + " " + code + " " + message);
                            AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                            // The caller is told about this failure before any retry starts, and
                            // adBase is set to null so that the retry's isAdCached is false.
                            adBase = null;
                            if (retry) {
                                AdPlusUtils.debugLog(activity, "loadSplashAd" + " ready to retry, excludeAdBaseType " + adBaseType);
                                excludeAdBaseType(adBaseType).loadSplashAd(activity, adParent, widthWeight, heightWeight, cacheOnly, adTemplateName, listener);
                            }
                        }

                        @Override
                        public void onAdStarted(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_STARTED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onAdStarted " + adBaseType);
                            // The caller's listener hears of the start while the controller stays
                            // in place, since loading is still under way.
                            AdPlusUtils.onAdStarted(listener, adBaseType);
                            // 正在加载时不制空
                        }

                        @Override
                        public void onAdLoaded(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_LOADED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onAdLoaded " + adBaseType);
                            AdPlusUtils.onAdLoaded(listener, adBaseType);
                            // 广告加载完成不制空
                        }

                        @Override
                        public void onAdOpened(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_OPENED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onAdOpened " + adBaseType);
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                            // loadSplashAd onAdOpened时展示广告的广告商已经确定了，因此重置不能换广告商列表
                            excludeAdBaseTypeList.clear();
                        }

                        @Override
                        public void onAdClicked(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLICKED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onAdClicked " + adBaseType);
                            AdPlusUtils.onAdClicked(listener, adBaseType);
                            // A click is passed on as onAdClicked, and adBase is released here as
                            // on close and reward.
                            adBase = null;
                        }

                        @Override
                        public void onAdClosed(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLOSED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onAdClosed " + adBaseType);
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                            // Releasing the controller on close means the next splash load finds
                            // no cached ad and draws a type afresh.
                            adBase = null;
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                            AppAgentUtils.onEvent(activity, "ON_AD_REWARD", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onReward " + adBaseType);
                            AdPlusUtils.onReward(listener, adBaseType, rewardType, rewardAmount);
                            // A reward also releases the controller, as close and click do.
                            adBase = null;
                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {
                            AppAgentUtils.onEvent(activity, "ON_AD_RENDER_SUCCESS", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadSplashAd" + " onRenderSuccess " + adBaseType);
                            // Render success keeps adBase, like start and load, so a cached or
                            // showing ad stays reachable.
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Defaults set both weights and the padding to -1 and the template name to empty.
     */
    public void loadBannerAd(Activity activity, ViewGroup adParent, final AdPlusListener listener) {
        loadBannerAd(activity, adParent, -1, -1, -1, "", listener);
    }

    /**
     * Chooses the type for this attempt in the same way as the splash path, keyed on the banner
     * style; every banner retry comes back through here.
     */
    public void loadBannerAd(Activity activity, ViewGroup adParent, int widthWeight, int heightWeight, int paddingDp, String adTemplateName, final AdPlusListener listener) {
        String adBaseType = "";
        if (isAdCached(activity, AD_STYLE_TYPE_BANNER_AD)) {// 已有缓存广告状态下不切换基类
            adBaseType = adBase == null ? "" : adBase.adBaseType();
        } else {
            // Failed types are in the list handed over, and an empty result ends the round in the
            // longest overload.
            adBaseType = AdPlusUtils.randAdBaseType(activity, AD_STYLE_TYPE_BANNER_AD, excludeAdBaseTypeList);
        }

        loadBannerAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, adBaseType, listener);
    }

    /**
     * Resolves the app id by type and the unit id by template, type and banner style before the
     * checks run.
     */
    public void loadBannerAd(Activity activity, ViewGroup adParent, int widthWeight, int heightWeight, int paddingDp, String adTemplateName, final String adBaseType, final AdPlusListener listener) {
        loadBannerAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, adBaseType, AdPlusUtils.getAppId(activity, adBaseType), AdPlusUtils.getUnitId(activity, adTemplateName, adBaseType, AdPlus.AD_STYLE_TYPE_BANNER_AD), listener);
    }

    /**
     * Banner is the only style that requires a parent view up front. A null parent fails before
     * the VIP check, never touches the exclude list and starts no retry.
     */
    public void loadBannerAd(final Activity activity, final ViewGroup adParent, final int widthWeight, final int heightWeight, final int paddingDp, final String adTemplateName, final String adBaseType, final String appID, final String adUnitID, final AdPlusListener listener) {
        if (adParent == null) {
            AdPlusUtils.debugLog(activity, "loadBannerAd parent view is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd parent view is null");
            return;
        }
        if (vipJump && UserBaseUtils.isVip(activity)) {
            AdPlusUtils.debugLog(activity, "loadBannerAd user is vip " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd user is vip");
            return;
        }
        if(!EasyPreferences.isShowAD(activity)){
            AdPlusUtils.debugLog(activity, "loadBannerAd show ad is 0 " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd show ad is 0");
            return;
        }
        if (ActivityUtils.isDestroyed(activity)) {
            AdPlusUtils.debugLog(activity, "loadBannerAd activity is destroyed " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd activity is destroyed");
            return;
        }
        // As in every style, only the value 1 lets the load go on.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            AdPlusUtils.debugLog(activity, "loadBannerAd policy is not allow " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd policy is not allow");
            return;
        }
        // An empty type closes the round and clears the list, so the next banner call starts with
        // every type eligible.
        if (TextUtils.isEmpty(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadBannerAd adBaseType is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd adBaseType is null");
            excludeAdBaseTypeList.clear();
            return;
        }
        // Clearing adBase first keeps the retry from taking the cached branch with this same
        // excluded type.
        if (inExcludeList(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadBannerAd is in exclude list " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd is exclude list");
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadBannerAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadBannerAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
            }
            return;
        }

        // Reuses the current controller only if it is the same network; otherwise the field now
        // holds a new one.
        adBase = newAdBase(activity, adBaseType); // 获取不重复的基类
        // A null controller counts as a failure of this type: it is excluded and the next one is
        // tried.
        if (adBase == null) {
            AdPlusUtils.debugLog(activity, "loadBannerAd adBase is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd adBase is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadBannerAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadBannerAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
            }
            return;
        }
        // Without a unit id for this banner type, the type is skipped in the same way as a failed
        // load.
        if (TextUtils.isEmpty(adUnitID)) {
            AdPlusUtils.debugLog(activity, "loadBannerAd unitId is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadBannerAd unitId is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadBannerAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadBannerAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
            }
            return;
        }
        if (this.adBase != null && !TextUtils.isEmpty(adUnitID)) {
            // The banner load waits for the controller's init to call back, so no request is made
            // before that.
            this.adBase.init(activity, adBaseType, appID, new AdPlusInitCallback() {
                @Override
                public void onInit() {
                    // The wrapper forwards every event to the caller's listener. The callback's
                    // adBaseType shadows the requested one and is the value excluded on retry.
                    adBase.loadBannerAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, adBaseType, appID, adUnitID, new AdPlusListener() {
                        @Override
                        public void onAdFailed(String adBaseType, int code, String message) {
                            AppAgentUtils.onEvent(activity, "ON_AD_FAILED", adBaseType + "_" + code);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onAdFailed " + adBaseType + " " + code + " " + message);
                            AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                            // Clearing the field before the retry means the new attempt draws a
                            // type instead of reusing this controller.
                            adBase = null;
                            if (retry) {
                                AdPlusUtils.debugLog(activity, "loadBannerAd" + " ready to retry, excludeAdBaseType " + adBaseType);
                                excludeAdBaseType(adBaseType).loadBannerAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
                            }
                        }

                        @Override
                        public void onAdStarted(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_STARTED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onAdStarted " + adBaseType);
                            // Start is only forwarded; adBase remains set while the banner loads.
                            AdPlusUtils.onAdStarted(listener, adBaseType);
                            // 正在加载时不制空
                        }

                        @Override
                        public void onAdLoaded(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_LOADED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onAdLoaded " + adBaseType);
                            AdPlusUtils.onAdLoaded(listener, adBaseType);
                            // 广告加载完成不制空
                        }

                        @Override
                        public void onAdOpened(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_OPENED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onAdOpened " + adBaseType);
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                            // loadBannerAd onAdOpened时展示广告的广告商已经确定了，因此重置不能换广告商列表
                            excludeAdBaseTypeList.clear();
                        }

                        @Override
                        public void onAdClicked(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLICKED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onAdClicked " + adBaseType);
                            AdPlusUtils.onAdClicked(listener, adBaseType);
                            // A click releases the controller, so a later banner load builds or
                            // reuses one by drawing again.
                            adBase = null;
                        }

                        @Override
                        public void onAdClosed(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLOSED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onAdClosed " + adBaseType);
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                            // The controller is released before the optional VIP layout is shown
                            // in the same parent that held the banner.
                            adBase = null;

                            // Only with vipGet true does the parent receive the layout from
                            // AdPlusUtils.showVipGetLayout.
                            if (vipGet) {
                                AdPlusUtils.showVipGetLayout(activity, adParent);
                            }
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                            AppAgentUtils.onEvent(activity, "ON_AD_REWARD", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onReward " + adBaseType);
                            AdPlusUtils.onReward(listener, adBaseType, rewardType, rewardAmount);
                            adBase = null;
                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {
                            AppAgentUtils.onEvent(activity, "ON_AD_RENDER_SUCCESS", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadBannerAd" + " onRenderSuccess " + adBaseType);
                            // The rendered view goes to the caller unchanged, and adBase stays
                            // set.
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Defaults match the banner ones: -1 for both weights and the padding, and an empty template.
     */
    public void loadNativeAd(Activity activity, ViewGroup adParent, final AdPlusListener listener) {
        loadNativeAd(activity, adParent, -1, -1, -1, "", listener);
    }

    /**
     * When the current controller already has a native ad cached its type is kept; otherwise a
     * type is drawn with the exclude list. Retries land here too.
     */
    public void loadNativeAd(Activity activity, ViewGroup adParent, int widthWeight, int heightWeight, int paddingDp, String adTemplateName, final AdPlusListener listener) {
        String adBaseType = "";
        if (isAdCached(activity, AD_STYLE_TYPE_NATIVE_AD)) {// 已有缓存广告状态下不切换基类
            adBaseType = adBase == null ? "" : adBase.adBaseType();
        } else {
            adBaseType = AdPlusUtils.randAdBaseType(activity, AD_STYLE_TYPE_NATIVE_AD, excludeAdBaseTypeList);
        }

        loadNativeAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, adBaseType, listener);
    }

    /**
     * The unit id is resolved for the native style, so a network may have a banner unit but no
     * native one.
     */
    public void loadNativeAd(Activity activity, ViewGroup adParent, int widthWeight, int heightWeight, int paddingDp, String adTemplateName, final String adBaseType, final AdPlusListener listener) {
        loadNativeAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, adBaseType, AdPlusUtils.getAppId(activity, adBaseType), AdPlusUtils.getUnitId(activity, adTemplateName, adBaseType, AdPlus.AD_STYLE_TYPE_NATIVE_AD), listener);
    }

    /**
     * Unlike banner, a null parent is not checked here and is passed on to the controller as
     * given.
     */
    public void loadNativeAd(final Activity activity, final ViewGroup adParent, final int widthWeight, final int heightWeight, final int paddingDp, final String adTemplateName, final String adBaseType, final String appID, final String adUnitID, final AdPlusListener listener) {
        if (vipJump && UserBaseUtils.isVip(activity)) {
            AdPlusUtils.debugLog(activity, "loadNativeAd user is vip " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd user is vip");
            return;
        }
        if(!EasyPreferences.isShowAD(activity)){
            AdPlusUtils.debugLog(activity, "loadNativeAd show ad is 0 " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd show ad is 0");
            return;
        }
        if (ActivityUtils.isDestroyed(activity)) {
            AdPlusUtils.debugLog(activity, "loadNativeAd activity is destroyed " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd activity is destroyed");
            return;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            AdPlusUtils.debugLog(activity, "loadNativeAd policy is not allow " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd policy is not allow");
            return;
        }
        // An empty type means the round is over; clearing the list gives every type a fresh chance
        // on the next call.
        if (TextUtils.isEmpty(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadNativeAd adBaseType is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd adBaseType is null");
            excludeAdBaseTypeList.clear();
            return;
        }
        // An excluded type is reported, the controller is dropped and, with retry on, another type
        // is drawn.
        if (inExcludeList(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadNativeAd is in exclude list " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd is exclude list");
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadNativeAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadNativeAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
            }
            return;
        }

        // Gives back the same controller if it is already this network, which preserves a cached
        // native ad.
        adBase = newAdBase(activity, adBaseType); // 获取不重复的基类
        // A null controller means this type cannot be served, so it joins the exclude list before
        // the retry.
        if (adBase == null) {
            AdPlusUtils.debugLog(activity, "loadNativeAd adBase is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd adBase is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadNativeAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadNativeAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
            }
            return;
        }
        // An empty native unit id for this network makes it count as failed.
        if (TextUtils.isEmpty(adUnitID)) {
            AdPlusUtils.debugLog(activity, "loadNativeAd unitId is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadNativeAd unitId is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadNativeAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadNativeAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
            }
            return;
        }
        if (this.adBase != null && !TextUtils.isEmpty(adUnitID)) {
            // The load itself only happens inside onInit once the controller has initialised.
            this.adBase.init(activity, adBaseType, appID, new AdPlusInitCallback() {
                @Override
                public void onInit() {
                    // The wrapper records, logs and forwards each event; on failure it retries
                    // with the type the callback reports.
                    adBase.loadNativeAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, adBaseType, appID, adUnitID, new AdPlusListener() {
                        @Override
                        public void onAdFailed(String adBaseType, int code, String message) {
                            AppAgentUtils.onEvent(activity, "ON_AD_FAILED", adBaseType + "_" + code);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onAdFailed " + adBaseType + " " + code + " " + message);
                            AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                            // The caller sees each native failure before the chain moves on to the
                            // next type.
                            adBase = null;
                            if (retry) {
                                AdPlusUtils.debugLog(activity, "loadNativeAd" + " ready to retry, excludeAdBaseType " + adBaseType);
                                excludeAdBaseType(adBaseType).loadNativeAd(activity, adParent, widthWeight, heightWeight, paddingDp, adTemplateName, listener);
                            }
                        }

                        @Override
                        public void onAdStarted(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_STARTED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onAdStarted " + adBaseType);
                            AdPlusUtils.onAdStarted(listener, adBaseType);
                            // 正在加载时不制空
                        }

                        @Override
                        public void onAdLoaded(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_LOADED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onAdLoaded " + adBaseType);
                            AdPlusUtils.onAdLoaded(listener, adBaseType);
                            // 广告加载完成不制空
                        }

                        @Override
                        public void onAdOpened(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_OPENED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onAdOpened " + adBaseType);
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                            // loadNativeAd onAdOpened时展示广告的广告商已经确定了，因此重置不能换广告商列表
                            excludeAdBaseTypeList.clear();
                        }

                        @Override
                        public void onAdClicked(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLICKED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onAdClicked " + adBaseType);
                            AdPlusUtils.onAdClicked(listener, adBaseType);
                            // A click ends this controller's use, as close and reward do.
                            adBase = null;
                        }

                        @Override
                        public void onAdClosed(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLOSED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onAdClosed " + adBaseType);
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                            // After releasing the controller, the close may also show the VIP
                            // layout in the native ad's parent.
                            adBase = null;

                            if (vipGet) {
                                AdPlusUtils.showVipGetLayout(activity, adParent);
                            }
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                            AppAgentUtils.onEvent(activity, "ON_AD_REWARD", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onReward " + adBaseType);
                            AdPlusUtils.onReward(listener, adBaseType, rewardType, rewardAmount);
                            adBase = null;
                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {
                            AppAgentUtils.onEvent(activity, "ON_AD_RENDER_SUCCESS", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadNativeAd" + " onRenderSuccess " + adBaseType);
                            // A successful render is only forwarded; adBase is kept.
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Defaults are no cache-only mode and an empty template; there are no size arguments for this
     * style.
     */
    public void loadInterstitialAd(Activity activity, final AdPlusListener listener) {
        loadInterstitialAd(activity, false, "", listener);
    }

    /**
     * Picks the type in the same way as the other styles, keyed on the interstitial style; each
     * retry re-enters here and so passes the interval check again.
     */
    public void loadInterstitialAd(Activity activity, boolean cacheOnly, String adTemplateName, final AdPlusListener listener) {
        String adBaseType = "";
        if (isAdCached(activity, AD_STYLE_TYPE_INTERSTITIAL_AD)) {// 已有缓存广告状态下不切换基类
            adBaseType = adBase == null ? "" : adBase.adBaseType();
        } else {
            adBaseType = AdPlusUtils.randAdBaseType(activity, AD_STYLE_TYPE_INTERSTITIAL_AD, excludeAdBaseTypeList);
        }

        loadInterstitialAd(activity, cacheOnly, adTemplateName, adBaseType, listener);
    }

    /**
     * The app id is looked up by type, and the unit id by template, type and interstitial style.
     */
    public void loadInterstitialAd(Activity activity, boolean cacheOnly, String adTemplateName, final String adBaseType, final AdPlusListener listener) {
        loadInterstitialAd(activity, cacheOnly, adTemplateName, adBaseType, AdPlusUtils.getAppId(activity, adBaseType), AdPlusUtils.getUnitId(activity, adTemplateName, adBaseType, AdPlus.AD_STYLE_TYPE_INTERSTITIAL_AD), listener);
    }

    /**
     * Interstitial is the only style with a minimum gap between shows, and this gap is checked
     * before every other condition, including VIP.
     */
    public void loadInterstitialAd(final Activity activity, final boolean cacheOnly, final String adTemplateName, final String adBaseType, final String appID, final String adUnitID, final AdPlusListener listener) {
        // 广告间隔时间内不弹出新的
        long lastShowTime = PreferencesUtils.get(activity, "ad_plus_interstitial_ad_last_show_time", 0L);
        // Stored values default to 0 for the last show, meaning never shown, and to 10000 ms for
        // the gap. Example: a last show at 1,000,000 ms with the default gap blocks loads until
        // 1,010,000 ms; with a last show of 0 the check passes.
        long intervalTime = PreferencesUtils.get(activity, "interstitial_ad_interval_time", 10000);
        // A refusal here excludes nothing and starts no retry, since the wait applies to every
        // network alike.
        if (lastShowTime + intervalTime > System.currentTimeMillis()) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd interval time is to short " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd interval time is to short");
            return;
        }
        if (vipJump && UserBaseUtils.isVip(activity)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd user is vip " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd user is vip");
            return;
        }
        if(!EasyPreferences.isShowAD(activity)){
            AdPlusUtils.debugLog(activity, "loadInterstitialAd show ad is 0 " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd show ad is 0");
            return;
        }
        if (ActivityUtils.isDestroyed(activity)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd activity is destroyed " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd activity is destroyed");
            return;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd policy is not allow " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd policy is not allow");
            return;
        }
        // An empty type ends this round and resets the exclude list for the next interstitial
        // call.
        if (TextUtils.isEmpty(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd adBaseType is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd adBaseType is null");
            excludeAdBaseTypeList.clear();
            return;
        }
        // Retries go back through the four-argument overload, so each round passes the interval
        // check again. The time is stored only when an ad opens, so a round that failed or was
        // refused leaves the next one free.
        if (inExcludeList(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd is in exclude list " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd is exclude list");
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadInterstitialAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadInterstitialAd(activity, cacheOnly, adTemplateName, listener);
            }
            return;
        }

        // Reuses the controller only when it is already this network; otherwise the shared field
        // is replaced.
        adBase = newAdBase(activity, adBaseType); // 获取不重复的基类
        // An unavailable or unknown type fails here and is excluded before the next attempt.
        if (adBase == null) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd adBase is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd adBase is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadInterstitialAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadInterstitialAd(activity, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        // A type lacking an interstitial unit id is treated as failed and skipped.
        if (TextUtils.isEmpty(adUnitID)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialAd unitId is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialAd unitId is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadInterstitialAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadInterstitialAd(activity, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        if (this.adBase != null && !TextUtils.isEmpty(adUnitID)) {
            // Loading waits for init, so the interval was checked before init started, not when
            // the ad arrives.
            this.adBase.init(activity, adBaseType, appID, new AdPlusInitCallback() {
                @Override
                public void onInit() {
                    // The wrapper forwards every event to the caller; the callback's own
                    // adBaseType is the one excluded on failure.
                    adBase.loadInterstitialAd(activity, cacheOnly, adTemplateName, adBaseType, appID, adUnitID, new AdPlusListener() {
                        @Override
                        public void onAdFailed(String adBaseType, int code, String message) {
                            AppAgentUtils.onEvent(activity, "ON_AD_FAILED", adBaseType + "_" + code);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onAdFailed " + adBaseType + " " + code + " " + message);
                            AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                            adBase = null;
                            // A retry from a load failure also passes through the interval check,
                            // which this failed load has not moved.
                            if (retry) {
                                AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " ready to retry, excludeAdBaseType " + adBaseType);
                                excludeAdBaseType(adBaseType).loadInterstitialAd(activity, cacheOnly, adTemplateName, listener);
                            }
                        }

                        @Override
                        public void onAdStarted(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_STARTED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onAdStarted " + adBaseType);
                            AdPlusUtils.onAdStarted(listener, adBaseType);
                            // 正在加载时不制空
                        }

                        @Override
                        public void onAdLoaded(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_LOADED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onAdLoaded " + adBaseType);
                            AdPlusUtils.onAdLoaded(listener, adBaseType);
                            // 广告加载完成不制空
                        }

                        @Override
                        public void onAdOpened(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_OPENED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onAdOpened " + adBaseType);
                            // The show time is written on open, not on load, and before the caller
                            // is told, so the gap counts from the moment an ad actually appeared.
                            PreferencesUtils.set(activity, "ad_plus_interstitial_ad_last_show_time", System.currentTimeMillis());
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                            // loadInterstitialAd onAdOpened时展示广告的广告商已经确定了，因此重置不能换广告商列表
                            excludeAdBaseTypeList.clear();
                        }

                        @Override
                        public void onAdClicked(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLICKED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onAdClicked " + adBaseType);
                            AdPlusUtils.onAdClicked(listener, adBaseType);
                            // A click releases the controller, so the next interstitial load draws
                            // a type again.
                            adBase = null;
                        }

                        @Override
                        public void onAdClosed(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLOSED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onAdClosed " + adBaseType);
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                            // Close releases the controller; the stored show time is left as it
                            // was written at open.
                            adBase = null;
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                            AppAgentUtils.onEvent(activity, "ON_AD_REWARD", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onReward " + adBaseType);
                            AdPlusUtils.onReward(listener, adBaseType, rewardType, rewardAmount);
                            adBase = null;
                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {
                            AppAgentUtils.onEvent(activity, "ON_AD_RENDER_SUCCESS", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialAd" + " onRenderSuccess " + adBaseType);
                            // Render success is forwarded with its view, and the controller is
                            // kept.
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Defaults are no cache-only mode and an empty template name.
     */
    public void loadInterstitialFullAd(Activity activity, final AdPlusListener listener) {
        loadInterstitialFullAd(activity, false, "", listener);
    }

    /**
     * Keeps the current type when a full-screen interstitial is already cached, and otherwise
     * draws one against the exclude list; retries restart here.
     */
    public void loadInterstitialFullAd(Activity activity, boolean cacheOnly, String adTemplateName, final AdPlusListener listener) {
        String adBaseType = "";
        if (isAdCached(activity, AD_STYLE_TYPE_INTERSTITIAL_FULL_AD)) {// 已有缓存广告状态下不切换基类
            adBaseType = adBase == null ? "" : adBase.adBaseType();
        } else {
            adBaseType = AdPlusUtils.randAdBaseType(activity, AD_STYLE_TYPE_INTERSTITIAL_FULL_AD, excludeAdBaseTypeList);
        }

        loadInterstitialFullAd(activity, cacheOnly, adTemplateName, adBaseType, listener);
    }

    /**
     * The unit id is looked up for the full-screen interstitial style, separate from the plain
     * interstitial unit.
     */
    public void loadInterstitialFullAd(Activity activity, boolean cacheOnly, String adTemplateName, final String adBaseType, final AdPlusListener listener) {
        loadInterstitialFullAd(activity, cacheOnly, adTemplateName, adBaseType, AdPlusUtils.getAppId(activity, adBaseType), AdPlusUtils.getUnitId(activity, adTemplateName, adBaseType, AdPlus.AD_STYLE_TYPE_INTERSTITIAL_FULL_AD), listener);
    }

    /**
     * No interval check here: the stored show time is read and written only by the plain
     * interstitial path, so full-screen ads may load back to back.
     */
    public void loadInterstitialFullAd(final Activity activity, final boolean cacheOnly, final String adTemplateName, final String adBaseType, final String appID, final String adUnitID, final AdPlusListener listener) {
        if (vipJump && UserBaseUtils.isVip(activity)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd user is vip " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd user is vip");
            return;
        }
        if(!EasyPreferences.isShowAD(activity)){
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd show ad is 0 " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd show ad is 0");
            return;
        }
        if (ActivityUtils.isDestroyed(activity)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd activity is destroyed " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd activity is destroyed");
            return;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd policy is not allow " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd policy is not allow");
            return;
        }
        // An empty type stops the chain and clears the list, so later calls can pick any type
        // again.
        if (TextUtils.isEmpty(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd adBaseType is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd adBaseType is null");
            excludeAdBaseTypeList.clear();
            return;
        }
        // The controller is dropped before the retry so the next attempt draws instead of reusing
        // the cached type.
        if (inExcludeList(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd is in exclude list " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd is exclude list");
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadInterstitialFullAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadInterstitialFullAd(activity, cacheOnly, adTemplateName, listener);
            }
            return;
        }

        // The field now holds either the reused controller of this network or a new one.
        adBase = newAdBase(activity, adBaseType); // 获取不重复的基类
        // A null result excludes the type and moves on, like a failed load.
        if (adBase == null) {
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd adBase is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd adBase is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadInterstitialFullAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadInterstitialFullAd(activity, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        // An empty unit id for this style makes the type fail here.
        if (TextUtils.isEmpty(adUnitID)) {
            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd unitId is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadInterstitialFullAd unitId is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadInterstitialFullAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadInterstitialFullAd(activity, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        if (this.adBase != null && !TextUtils.isEmpty(adUnitID)) {
            // Nothing is requested until the controller reports back through onInit.
            this.adBase.init(activity, adBaseType, appID, new AdPlusInitCallback() {
                @Override
                public void onInit() {
                    // Each wrapper method forwards to the caller's listener; failures also set
                    // adBase to null and, with retry on, exclude the reported type and start
                    // again.
                    adBase.loadInterstitialFullAd(activity, cacheOnly, adTemplateName, adBaseType, appID, adUnitID, new AdPlusListener() {
                        @Override
                        public void onAdFailed(String adBaseType, int code, String message) {
                            AppAgentUtils.onEvent(activity, "ON_AD_FAILED", adBaseType + "_" + code);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onAdFailed " + adBaseType + " " + code + " " + message);
                            AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                            // The field is cleared before the retry so the next attempt's
                            // isAdCached is false.
                            adBase = null;
                            if (retry) {
                                AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " ready to retry, excludeAdBaseType " + adBaseType);
                                excludeAdBaseType(adBaseType).loadInterstitialFullAd(activity, cacheOnly, adTemplateName, listener);
                            }
                        }

                        @Override
                        public void onAdStarted(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_STARTED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onAdStarted " + adBaseType);
                            AdPlusUtils.onAdStarted(listener, adBaseType);
                            // 正在加载时不制空
                        }

                        @Override
                        public void onAdLoaded(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_LOADED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onAdLoaded " + adBaseType);
                            AdPlusUtils.onAdLoaded(listener, adBaseType);
                            // 广告加载完成不制空
                        }

                        @Override
                        public void onAdOpened(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_OPENED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onAdOpened " + adBaseType);
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                            // loadInterstitialFullAd onAdOpened时展示广告的广告商已经确定了，因此重置不能换广告商列表
                            excludeAdBaseTypeList.clear();
                        }

                        @Override
                        public void onAdClicked(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLICKED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onAdClicked " + adBaseType);
                            AdPlusUtils.onAdClicked(listener, adBaseType);
                            // A click releases the controller, as close and reward do.
                            adBase = null;
                        }

                        @Override
                        public void onAdClosed(String adBaseType) {
                            AppAgentUtils.onEvent(activity, "ON_AD_CLOSED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onAdClosed " + adBaseType);
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                            // After close, the next full-screen load finds no controller and draws
                            // a type.
                            adBase = null;
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                            AppAgentUtils.onEvent(activity, "ON_AD_REWARD", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onReward " + adBaseType);
                            AdPlusUtils.onReward(listener, adBaseType, rewardType, rewardAmount);
                            adBase = null;
                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {
                            AppAgentUtils.onEvent(activity, "ON_AD_RENDER_SUCCESS", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadInterstitialFullAd" + " onRenderSuccess " + adBaseType);
                            // Rendering keeps the controller and only forwards the view.
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Defaults are reward type "no_ad", amount 100, no cache-only mode and an empty template;
     * these values go to the controller, not to the caller's onReward.
     */
    public void loadRewardAd(Activity activity, final AdPlusListener listener) {
        loadRewardAd(activity, "no_ad", 100f, false, "", listener);
    }

    /**
     * Chooses the type as the other styles do, keyed on the reward style, and carries the reward
     * type and amount through each retry.
     */
    public void loadRewardAd(Activity activity, String rewardType, float rewardAmount, boolean cacheOnly, String adTemplateName, final AdPlusListener listener) {
        String adBaseType = "";
        if (isAdCached(activity, AD_STYLE_TYPE_REWARD_AD)) {// 已有缓存广告状态下不切换基类
            adBaseType = adBase == null ? "" : adBase.adBaseType();
        } else {
            adBaseType = AdPlusUtils.randAdBaseType(activity, AD_STYLE_TYPE_REWARD_AD, excludeAdBaseTypeList);
        }

        loadRewardAd(activity, rewardType, rewardAmount, cacheOnly, adTemplateName, adBaseType, listener);
    }

    /**
     * The app id is resolved by type, and the unit id by template, type and reward style.
     */
    public void loadRewardAd(Activity activity, String rewardType, float rewardAmount, boolean cacheOnly, String adTemplateName, final String adBaseType, final AdPlusListener listener) {
        loadRewardAd(activity, rewardType, rewardAmount, cacheOnly, adTemplateName, adBaseType, AdPlusUtils.getAppId(activity, adBaseType), AdPlusUtils.getUnitId(activity, adTemplateName, adBaseType, AdPlus.AD_STYLE_TYPE_REWARD_AD), listener);
    }

    /**
     * Unlike the other styles, there is no VIP check, so vipJump has no effect here and checks
     * start at the show-ad switch.
     */
    public void loadRewardAd(final Activity activity, final String rewardType, final float rewardAmount, final boolean cacheOnly, final String adTemplateName, final String adBaseType, final String appID, final String adUnitID, final AdPlusListener listener) {
        if(!EasyPreferences.isShowAD(activity)){
            AdPlusUtils.debugLog(activity, "loadRewardAd show ad is 0 " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadRewardAd show ad is 0");
            return;
        }
        if (ActivityUtils.isDestroyed(activity)) {
            AdPlusUtils.debugLog(activity, "loadRewardAd activity is destroyed " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadRewardAd activity is destroyed");
            return;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            AdPlusUtils.debugLog(activity, "loadRewardAd policy is not allow " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadRewardAd policy is not allow");
            return;
        }
        // An empty type ends the round and clears the exclude list for the next reward request.
        if (TextUtils.isEmpty(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadRewardAd adBaseType is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadRewardAd adBaseType is null");
            excludeAdBaseTypeList.clear();
            return;
        }
        // Dropping adBase before the retry forces a fresh draw rather than another try with the
        // cached controller.
        if (inExcludeList(adBaseType)) {
            AdPlusUtils.debugLog(activity, "loadRewardAd is in exclude list " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadRewardAd is exclude list");
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadRewardAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadRewardAd(activity, rewardType, rewardAmount, cacheOnly, adTemplateName, listener);
            }
            return;
        }

        // Reuses this network's controller if it is current; otherwise a new one replaces the
        // field.
        adBase = newAdBase(activity, adBaseType); // 获取不重复的基类
        // A null controller makes this type fail, so it is excluded before the retry.
        if (adBase == null) {
            AdPlusUtils.debugLog(activity, "loadRewardAd adBase is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadRewardAd adBase is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadRewardAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadRewardAd(activity, rewardType, rewardAmount, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        // An empty reward unit id counts as a failure of this network.
        if (TextUtils.isEmpty(adUnitID)) {
            AdPlusUtils.debugLog(activity, "loadRewardAd unitId is null " + adBaseType);
            AdPlusUtils.onAdFailed(listener, adBaseType, -1, "loadRewardAd unitId is null " + adBaseType);
            this.adBase = null;
            if (retry) {
                AdPlusUtils.debugLog(activity, "loadRewardAd ready to retry, excludeAdBaseType " + adBaseType);
                excludeAdBaseType(adBaseType).loadRewardAd(activity, rewardType, rewardAmount, cacheOnly, adTemplateName, listener);
            }
            return;
        }
        if (this.adBase != null && !TextUtils.isEmpty(adUnitID)) {
            // The reward load starts only once the controller's init calls back.
            this.adBase.init(activity, adBaseType, appID, new AdPlusInitCallback() {
                @Override
                public void onInit() {
                    // The requested reward type and amount are handed to the controller along with
                    // both ids.
                    adBase.loadRewardAd(activity, rewardType, rewardAmount, cacheOnly, adTemplateName, adBaseType, appID, adUnitID, new AdPlusListener() {
                        @Override
                        public void onAdFailed(String adBaseType, int code, String message) {
                            // The loading dialog is dismissed before the retry, so it does not
                            // stay up if the next attempt is refused by a check and never starts.
                            AdPlusUtils.dismissLoadingDialog(activity);

                            AppAgentUtils.onEvent(activity, "ON_AD_FAILED", adBaseType + "_" + code);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onAdFailed " + adBaseType + " " + code + " " + message);
                            AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                            adBase = null;
                            if (retry) {
                                AdPlusUtils.debugLog(activity, "loadRewardAd" + " ready to retry, excludeAdBaseType " + adBaseType);
                                excludeAdBaseType(adBaseType).loadRewardAd(activity, rewardType, rewardAmount, cacheOnly, adTemplateName, listener);
                            }
                        }

                        @Override
                        public void onAdStarted(String adBaseType) {
                            // Start is the only event that shows the loading dialog, passing
                            // cacheOnly along. Every other callback dismisses it, so each retry's
                            // own start shows it again.
                            AdPlusUtils.showLoadingDialog(activity, cacheOnly);

                            AppAgentUtils.onEvent(activity, "ON_AD_STARTED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onAdStarted " + adBaseType);
                            AdPlusUtils.onAdStarted(listener, adBaseType);
                            // 正在加载时不制空
                        }

                        @Override
                        public void onAdLoaded(String adBaseType) {
                            // The dialog closes once the ad has loaded; the controller stays set
                            // so the ad can still be shown.
                            AdPlusUtils.dismissLoadingDialog(activity);

                            AppAgentUtils.onEvent(activity, "ON_AD_LOADED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onAdLoaded " + adBaseType);
                            AdPlusUtils.onAdLoaded(listener, adBaseType);
                            // 广告加载完成不制空
                        }

                        @Override
                        public void onAdOpened(String adBaseType) {
                            // Opening also dismisses the dialog in case no load event came first.
                            AdPlusUtils.dismissLoadingDialog(activity);

                            AppAgentUtils.onEvent(activity, "ON_AD_OPENED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onAdOpened " + adBaseType);
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                            // loadRewardAd onAdOpened时展示广告的广告商已经确定了，因此重置不能换广告商列表
                            excludeAdBaseTypeList.clear();
                        }

                        @Override
                        public void onAdClicked(String adBaseType) {
                            // Dismissing here as well covers a click arriving without an earlier
                            // open or load.
                            AdPlusUtils.dismissLoadingDialog(activity);

                            AppAgentUtils.onEvent(activity, "ON_AD_CLICKED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onAdClicked " + adBaseType);
                            AdPlusUtils.onAdClicked(listener, adBaseType);
                            adBase = null;
                        }

                        @Override
                        public void onAdClosed(String adBaseType) {
                            // Close dismisses the dialog and releases the controller, so the next
                            // reward load draws a type afresh.
                            AdPlusUtils.dismissLoadingDialog(activity);

                            AppAgentUtils.onEvent(activity, "ON_AD_CLOSED", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onAdClosed " + adBaseType);
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                            adBase = null;
                        }

                        @Override
                        public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                            AdPlusUtils.dismissLoadingDialog(activity);

                            AppAgentUtils.onEvent(activity, "ON_AD_REWARD", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onReward " + adBaseType);
                            // The forwarded reward type and amount come from the controller's
                            // callback, whose parameters shadow the values that were requested.
                            AdPlusUtils.onReward(listener, adBaseType, rewardType, rewardAmount);
                            adBase = null;
                        }

                        @Override
                        public void onRenderSuccess(String adBaseType, View view) {
                            // Render success dismisses the dialog but keeps adBase, unlike close,
                            // click and reward.
                            AdPlusUtils.dismissLoadingDialog(activity);

                            AppAgentUtils.onEvent(activity, "ON_AD_RENDER_SUCCESS", adBaseType);
                            AdPlusUtils.debugLog(activity, "loadRewardAd" + " onRenderSuccess " + adBaseType);
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        }
                    });
                }
            });
        }
    }
}
