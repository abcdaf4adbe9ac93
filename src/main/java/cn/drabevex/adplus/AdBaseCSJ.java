/*
 * Adapts one ad SDK, TTAdSdk, to the AdBase contract. It starts the SDK with device access gated
 * on the stored policy consent. It then loads splash, banner, native, interstitial, full-screen
 * interstitial and rewarded ads, and relays SDK events to an AdPlus.AdPlusListener through
 * AdPlusUtils. Splash, both interstitial kinds and rewarded ads share a two-step cache. A load
 * with isPreLoad true keeps the ready ad in a field and sets a key in the inherited adCachedMap,
 * and a later load with isPreLoad false finds both, clears the key and shows the kept ad instead
 * of requesting a new one. View and show work is posted to the Android main thread through RxJava,
 * and every load goes through TTAdSdk.getAdManager(), so it relies on the SDK set up by init.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.statusbar.StatusBarUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * Holds at most one kept ad per kind; each new load of a kind overwrites its field, so only the
 * latest ad of that kind can be shown from cache.
 */
public class AdBaseCSJ extends AdBase {

    /**
     * Set only when TTAdSdk.start reports success; a failed start leaves it false, so the next
     * init call repeats the whole SDK setup.
     */
    public boolean hasInit;
    /**
     * Set when a splash ad finishes rendering with a non-null view, not on load success; read by
     * isAdCached and by the cached-show path of loadSplashAd.
     */
    public CSJSplashAd splashAd;
    /**
     * Last banner returned by the SDK; isAdCached never consults it, so banners are always fetched
     * anew and never served from cache.
     */
    public TTNativeExpressAd bannerAd;
    /**
     * Ad stored by loadInterstitialAd; nulled when that ad closes, which makes isAdCached report
     * false for interstitial_ad even if the map key is still present.
     */
    public TTFullScreenVideoAd interstitialAd;
    /**
     * Separate slot for loadInterstitialFullAd, so a normal and a full interstitial can be kept at
     * the same time under different keys.
     */
    public TTFullScreenVideoAd interstitialFullAd;
    /**
     * Ad stored by loadRewardAd; nulled when it closes and when reward verification fails.
     */
    public TTRewardVideoAd rewardAd;

    /**
     * Drops the references only: no SDK release call is made and adCachedMap keeps its keys, yet
     * isAdCached then answers false for every kind because it also needs the matching field to be
     * non-null.
     */
    public void destroy() {
        if (splashAd != null) {
            splashAd = null;
        }
        if (bannerAd != null) {
            bannerAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        if (interstitialFullAd != null) {
            interstitialFullAd = null;
        }
        if (rewardAd != null) {
            rewardAd = null;
        }
    }

    /**
     * Tag for this network; the load methods do not read it and instead pass their own adBaseType
     * argument to the listener.
     */
    public String adBaseType() {
        return "CSJ";
    }

    /**
     * True only when adCachedMap has the key and the matching field is non-null. For example, a
     * reward_ad key whose rewardAd was nulled by onAdClose gives false. Keys other than the four
     * kept kinds, such as a banner, always give false.
     */
    public boolean isAdCached(final Context context, String adKey) {
        if (adCachedMap.containsKey(adKey)) {
            if (TextUtils.equals(adKey, "splash_ad") && splashAd != null) {
                return true;
            }
            if (TextUtils.equals(adKey, "interstitial_ad") && interstitialAd != null) {
                return true;
            }
            if (TextUtils.equals(adKey, "interstitial_full_ad") && interstitialFullAd != null) {
                return true;
            }
            if (TextUtils.equals(adKey, "reward_ad") && rewardAd != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeat calls after a successful start invoke the callback at once and skip SDK setup. If the
     * start fails, the callback is invoked all the same.
     */
    public void init(final Activity activity, String appKey, String appId, final AdPlus.AdPlusInitCallback callback) {
        // On this path the callback fires synchronously, while a fresh setup fires it later from
        // the TTAdSdk.start callback.
        if (hasInit) {
            callback.onInit();
            return;
        }
        // The app name comes from the ad_plus_app_name config and falls back to the app_name
        // string resource when that config is null or empty.
        String appNameStr = ConfigUtils.getConfig(activity, "ad_plus_app_name");
        if (TextUtils.isEmpty(appNameStr)) {
            appNameStr = activity.getString(ResourceUtils.getStringId(activity, "app_name"));
        }
        // The channel from ChannelUtils travels to the SDK as user segment data inside the
        // mediation config built below.
        MediationConfigUserInfoForSegment mediationConfigUserInfoForSegment = new MediationConfigUserInfoForSegment();
        String channel = ChannelUtils.getChannel(activity);
        mediationConfigUserInfoForSegment.setChannel(channel);

        // SDK debug mode follows AdPlusUtils.isDebugEnable for this activity.
        TTAdConfig.Builder builder = new TTAdConfig.Builder().appId(appId).appName(appNameStr).titleBarTheme(-1).debug(AdPlusUtils.isDebugEnable(activity));
        builder.allowShowNotify(false)
                .directDownloadNetworkType(4, 5, 6);
        builder.setMediationConfig(new MediationConfig.Builder().setMediationConfigUserInfoForSegment(mediationConfigUserInfoForSegment).build());
        // The SDK is handed the application context, while the controller below captures the
        // activity only to read the consent state.
        TTAdSdk.init(activity.getApplicationContext(), builder.customController(new TTCustomController() {
            @Override
            public boolean isCanUseAndroidId() {
                // Each permission check reads the stored policy agreement on every call, not once
                // at setup. Only the value 1 grants access, so a consent change made after init
                // affects later queries.
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1;
            }

            @Override
            public boolean isCanUseLocation() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1;
            }

            @Override
            public boolean isCanUseWifiState() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1;
            }

            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1;
            }

            @Override
            public String getAndroidId() {
                // Without consent value 1 the identifier getters return an empty string instead of
                // the parent controller's value.
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1 ? super.getAndroidId() : "";
            }

            @Override
            public String getDevImei() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1 ? super.getDevImei() : "";
            }

            @Override
            public String getDevOaid() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1 ? super.getDevOaid() : "";
            }

            @Override
            public String getMacAddress() {
                return PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1 ? super.getMacAddress() : "";
            }

            @Override
            public boolean alist() {
                // Fixed to false whatever the consent state.
                return false;
            }
        }).build());

        // Only the success branch sets hasInit. Both branches invoke the callback exactly once, so
        // a caller cannot tell success from failure through it.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                hasInit = true;
                callback.onInit();
            }

            @Override
            public void fail(int code, String msg) {
                callback.onInit();
            }
        });
    }

    /**
     * Empty, so lifecycle calls routed to this network have no effect.
     */
    public void pause() {
    }

    public void resume() {
    }

    /**
     * A negative width or height means the screen size is used, in the same unit px2dp returns.
     * With isPreLoad true the rendered ad is kept for a later call; otherwise it is placed into
     * parent once rendered.
     */
    public void loadSplashAd(final Activity activity, final ViewGroup parent, int width, int height, final boolean isPreLoad, String appId, final String adBaseType, String ids, final String adUnitId, final AdPlus.AdPlusListener listener) {
        // A non-preload call with a kept splash shows it without a network request. A preload call
        // while an ad is kept falls through and loads a new one, which replaces the field on
        // render.
        if (isAdCached(activity, "splash_ad")) {
            if (splashAd != null && !isPreLoad) {
                // Posting through RxJava moves the view work onto the main thread and runs it
                // after this method returns. Until that task runs, the splash_ad key stays set.
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        // Removing the key first means a repeat call loads afresh instead of
                        // reusing this splash view.
                        adCachedMap.remove("splash_ad");
                        AdPlusUtils.onRenderSuccess(listener, adBaseType, splashAd.getSplashView());
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.addChildView(parent, splashAd.getSplashView());
                    }
                });
                return;
            }
        }

        // Started is reported only on the network path, not when a kept ad is shown.
        AdPlusUtils.onAdStarted(listener, adBaseType);

        // The stored logo height, which is 0 if absent, and the status bar height are subtracted
        // from the screen height only when no explicit height is given.
        int logoViewHeight = PreferencesUtils.get(activity, "splash_logo_view_height", 0);
        int statusHeight = StatusBarUtils.getStatusBarHeight(activity);

        float adWidth = (width >= 0 ? width : DimenUtils.px2dp(activity, activity.getResources().getDisplayMetrics().widthPixels));
        // Example: with width and height both -1, a screen of 392 by 850 after px2dp, a status bar
        // value of 24 and no stored logo height, adWidth is 392 and adHeight is 826.
        float adHeight = (height >= 0 ? height : DimenUtils.px2dp(activity, activity.getResources().getDisplayMetrics().heightPixels) - statusHeight - logoViewHeight);
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        // Sizes are set only when both are positive. The accepted width is always the full screen
        // width and the height keeps the requested ratio: 360 by 600 on a 392-wide screen gives
        // 392 by about 653.3.
        if (adWidth > 0 && adHeight > 0) {
            float pxWidth = DimenUtils.px2dp(activity, activity.getResources().getDisplayMetrics().widthPixels);
            float pxHeight = adHeight / adWidth * pxWidth;
            builder.setImageAcceptedSize(DimenUtils.dp2px(activity, pxWidth), DimenUtils.dp2px(activity, pxHeight)).setExpressViewAcceptedSize(pxWidth, pxHeight);
        }
        // A new native loader is created on each call from the application context.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        // The final argument, 4000, is handed to the SDK as this splash load's timeout.
        mTTAdNative.loadSplashAd(builder.build(), new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // A load that finishes after the activity is destroyed is dropped without telling
                // the listener.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // Only reports loaded; the ad is stored and shown from onSplashRenderSuccess.
                AdPlusUtils.onAdLoaded(listener, adBaseType);
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                AdPlusUtils.onAdFailed(listener, adBaseType, error.getCode(), error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                // A render that yields no ad or no view is reported as failure code -1.
                if (csjSplashAd != null && csjSplashAd.getSplashView() != null) {
                    splashAd = csjSplashAd;
                    // The listener is set before the view is attached, so show, click and close
                    // reach the caller. A click clears parent and is reported as opened rather
                    // than clicked.
                    splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd ad) {
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                        }

                        @Override
                        public void onSplashAdClick(CSJSplashAd ad) {
                            AdPlusUtils.removeAllViews(parent);
                            AdPlusUtils.onAdOpened(listener, adBaseType);
                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd ad, int type) {
                            AdPlusUtils.removeAllViews(parent);
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                        }
                    });
                    // splashAd was just set non-null, so only isPreLoad decides between showing
                    // now and keeping the ad under the splash_ad key.
                    if (splashAd != null && !isPreLoad) {
                        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Throwable {
                                adCachedMap.remove("splash_ad");
                                AdPlusUtils.onRenderSuccess(listener, adBaseType, splashAd.getSplashView());
                                AdPlusUtils.removeAllViews(parent);
                                AdPlusUtils.addChildView(parent, splashAd.getSplashView());
                            }
                        });
                    } else {
                        adCachedMap.put("splash_ad", true);
                    }
                } else {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, "splashAd view is null");
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                AdPlusUtils.onAdFailed(listener, adBaseType, error.getCode(), error.getMsg());
            }
        },4000);
    }

    /**
     * Banner size defaults come from the ad_plus_banner_width_height config, read as
     * width_height_margin. The banner is attached as soon as it renders and is never kept for a
     * later call.
     */
    public void loadBannerAd(final Activity activity, final ViewGroup parent, int width, int height, int marginTop, String appId, final String adBaseType, String ids, final String adUnitId, final AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adBaseType);

        String wh = ConfigUtils.getConfig(activity, "ad_plus_banner_width_height");
        // The config must hold three underscore-separated integers; any other value throws here
        // before a request is made.
        int w = Integer.parseInt(wh.split("_")[0]);
        int h = Integer.parseInt(wh.split("_")[1]);
        int m = Integer.parseInt(wh.split("_")[2]);
        // Width and height fall back to the config only when negative, but the margin falls back
        // when zero or less, so marginTop 0 uses the config margin. Example: config 600_150_10
        // with arguments -1, -1 and 0 gives 600, 150 and 10.
        final float adWidth = (width >= 0 ? width : w);
        final float adHeight = (height >= 0 ? height : h);
        final float adMargin = (marginTop > 0 ? marginTop : m);

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        // The accepted width is the screen width minus the margin on both sides, passed through
        // px2dp. The height keeps the width-to-height ratio, so 600 by 150 yields a quarter of
        // that width. A zero width or height skips sizing.
        if (adWidth > 0 && adHeight > 0) {
            float pxWidth = DimenUtils.px2dp(activity, activity.getResources().getDisplayMetrics().widthPixels - DimenUtils.dp2px(activity, adMargin * 2));
            float pxHeight = adHeight / adWidth * pxWidth;
            builder.setImageAcceptedSize(DimenUtils.dp2px(activity, pxWidth), DimenUtils.dp2px(activity, pxHeight)).setExpressViewAcceptedSize(pxWidth, pxHeight);
        }
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mTTAdNative.loadBannerExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A result arriving after the activity is destroyed is ignored and the listener
                // hears nothing.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // A null or empty list is reported as failure code -1.
                if (ads == null || ads.size() == 0) {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, "BannerExpressAd size is null");
                    return;
                }
                // Only the first ad is used, matching the count of one asked for in the slot.
                bannerAd = ads.get(0);
                if (bannerAd == null || bannerAd.getExpressAdView() == null) {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, "BannerExpressAd is null");
                    return;
                }
                // 设置广告互动监听回调
                bannerAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // A dislike choice logs an event carrying the chosen text, removes the
                        // banner and reports closed.
                        AppAgentUtils.onEvent(activity, "ON_DISLIKE_SELECTED " + value, adBaseType);
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.onAdClosed(listener, adBaseType);
                    }

                    @Override
                    public void onShow() {
                        AdPlusUtils.debugLog(activity, "onShow");
                    }

                    @Override
                    public void onCancel() {
                        AdPlusUtils.debugLog(activity, "onCancel");
                    }
                });
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // A click removes the banner from parent before the click is reported.
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.onAdClicked(listener, adBaseType);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                    }

                    @Override
                    public void onRenderSuccess(View view, float x, float y) {
                        // The rendered view replaces whatever parent held. A close control is then
                        // added that clears parent and forwards onAdClosed with the adBaseType it
                        // receives from that control.
                        AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.addChildView(parent, view);
                        AdPlusUtils.addAdDelViewLeft(parent, new AdPlus.AdPlusListener() {
                            @Override
                            public void onAdClosed(String adBaseType) {
                                AdPlusUtils.removeAllViews(parent);
                                AdPlusUtils.onAdClosed(listener, adBaseType);
                            }
                        });
                    }

                    @Override
                    public void onAdDismiss() {
                        // Dismissal by the SDK is handled like a close: parent is emptied and
                        // closed is reported.
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.onAdClosed(listener, adBaseType);
                    }
                });
                // render() starts the render, whose result arrives in onRenderSuccess or
                // onRenderFail; loaded is reported straight after starting it.
                bannerAd.render();
                AdPlusUtils.onAdLoaded(listener, adBaseType);
            }
        });
    }

    /**
     * Same sizing and event flow as loadBannerAd, but using the ad_plus_native_width_height config
     * and loadNativeExpressAd.
     */
    public void loadNativeAd(final Activity activity, final ViewGroup parent, int width, int height, int marginTop, String appId, final String adBaseType, String ids, final String adUnitId, final AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adBaseType);

        String wh = ConfigUtils.getConfig(activity, "ad_plus_native_width_height");
        // The config must parse as three underscore-separated integers, width_height_margin, or
        // this line throws.
        int w = Integer.parseInt(wh.split("_")[0]);
        int h = Integer.parseInt(wh.split("_")[1]);
        int m = Integer.parseInt(wh.split("_")[2]);
        final float adWidth = (width >= 0 ? width : w);
        final float adHeight = (height >= 0 ? height : h);
        final float adMargin = (marginTop > 0 ? marginTop : m);

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        if (adWidth > 0 && adHeight > 0) {
            // Example: on a 1080-pixel-wide screen with margin 10, the width is px2dp of 1080
            // minus dp2px of 20, and the height is that width times adHeight over adWidth.
            float pxWidth = DimenUtils.px2dp(activity, activity.getResources().getDisplayMetrics().widthPixels - DimenUtils.dp2px(activity, adMargin * 2));
            float pxHeight = adHeight / adWidth * pxWidth;
            builder.setImageAcceptedSize(DimenUtils.dp2px(activity, pxWidth), DimenUtils.dp2px(activity, pxHeight)).setExpressViewAcceptedSize(pxWidth, pxHeight);
        }
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mTTAdNative.loadNativeExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (ads == null || ads.size() == 0) {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, "NativeExpressAd size is null");
                    return;
                }
                // Kept in a local only, so no field or cache key refers to this ad after the
                // callback.
                TTNativeExpressAd nativeExpressAd = ads.get(0);
                if (nativeExpressAd == null || nativeExpressAd.getExpressAdView() == null) {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, "ExpressAdView is null");
                    return;
                }
                // 设置广告互动监听回调
                nativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        AppAgentUtils.onEvent(activity, "ON_DISLIKE_SELECTED " + value, adBaseType);
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.onAdClosed(listener, adBaseType);
                    }

                    @Override
                    public void onShow() {
                        AdPlusUtils.debugLog(activity, "onShow");
                    }

                    @Override
                    public void onCancel() {
                        AdPlusUtils.debugLog(activity, "onCancel");
                    }
                });
                nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // A click empties parent before the click is reported, as for banners.
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.onAdClicked(listener, adBaseType);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
                    }

                    @Override
                    public void onRenderSuccess(View view, float x, float y) {
                        // Same placement as the banner: the view replaces parent's children and a
                        // close control is added beside it.
                        AdPlusUtils.onRenderSuccess(listener, adBaseType, view);
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.addChildView(parent, view);
                        AdPlusUtils.addAdDelViewLeft(parent, new AdPlus.AdPlusListener() {
                            @Override
                            public void onAdClosed(String adBaseType) {
                                AdPlusUtils.removeAllViews(parent);
                                AdPlusUtils.onAdClosed(listener, adBaseType);
                            }
                        });
                    }

                    @Override
                    public void onAdDismiss() {
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.onAdClosed(listener, adBaseType);
                    }
                });
                // Loaded is reported right after render starts; the view reaches parent only
                // through onRenderSuccess.
                nativeExpressAd.render();
                AdPlusUtils.onAdLoaded(listener, adBaseType);
            }
        });
    }

    /**
     * With isPreLoad true the ad is fetched and flagged for later. Otherwise it is shown once the
     * SDK reports the video cached.
     */
    public void loadInterstitialAd(final Activity activity, final boolean isPreLoad, String appId, final String adBaseType, String ids, final String adUnitId, final AdPlus.AdPlusListener listener) {
        if (isAdCached(activity, "interstitial_ad")) {
            // A kept ad is shown on the main thread without a new request. onRenderSuccess gets
            // null because there is no view for the caller to place.
            if (interstitialAd != null && !isPreLoad) {
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        adCachedMap.remove("interstitial_ad");
                        AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                        // Shown over the calling activity with the custom scene constant and the
                        // fixed scene name "scenes".
                        interstitialAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                    }
                });
                return;
            }
        }
        AdPlusUtils.onAdStarted(listener, adBaseType);

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        // Interstitials always use TTAdLoadType.LOAD, even when preloading; only loadRewardAd
        // switches to PRELOAD.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mTTAdNative.loadFullScreenVideoAd(builder.build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // If the activity is destroyed, the new ad is not stored, no loaded event is sent
                // and the field keeps whatever it held before.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                interstitialAd = ad;
                interstitialAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // A click on the video bar is reported as opened, like the show itself.
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onAdClose() {
                        AdPlusUtils.onAdClosed(listener, adBaseType);
                        // Nulling on close makes the next non-preload call load afresh even if the
                        // interstitial_ad key is still in the map.
                        interstitialAd = null;
                    }

                    @Override
                    public void onVideoComplete() {
                        AdPlusUtils.debugLog(activity, "onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdPlusUtils.debugLog(activity, "onSkippedVideo");
                    }
                });
                AdPlusUtils.onAdLoaded(listener, adBaseType);
            }

            @Override
            public void onFullScreenVideoCached() {
                AdPlusUtils.debugLog(activity, "onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Tests the field, not the ad argument, so the ad shown or flagged is the one
                // stored in onFullScreenVideoAdLoad.
                if (interstitialAd != null && !isPreLoad) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("interstitial_ad");
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                            interstitialAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                        }
                    });
                } else {
                    // The key alone does not make isAdCached true; the field must also be non-null
                    // at lookup time.
                    adCachedMap.put("interstitial_ad", true);
                }
            }
        });
    }

    /**
     * Same flow as loadInterstitialAd, but using interstitialFullAd and the interstitial_full_ad
     * key, so it never disturbs a kept normal interstitial.
     */
    public void loadInterstitialFullAd(final Activity activity, final boolean isPreLoad, String appId, final String adBaseType, String ids, final String adUnitId, final AdPlus.AdPlusListener listener) {
        if (isAdCached(activity, "interstitial_full_ad")) {
            // Shows the kept full interstitial on the main thread and removes its key first, so
            // the next call starts a new load.
            if (interstitialFullAd != null && !isPreLoad) {
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        adCachedMap.remove("interstitial_full_ad");
                        AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                        interstitialFullAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                    }
                });
                return;
            }
        }

        AdPlusUtils.onAdStarted(listener, adBaseType);

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mTTAdNative.loadFullScreenVideoAd(builder.build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A late result after the activity is destroyed leaves interstitialFullAd
                // untouched and the listener uninformed.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                interstitialFullAd = ad;
                interstitialFullAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onAdClose() {
                        AdPlusUtils.onAdClosed(listener, adBaseType);
                        // Clearing here makes isAdCached false for interstitial_full_ad until
                        // another load stores an ad.
                        interstitialFullAd = null;
                    }

                    @Override
                    public void onVideoComplete() {
                        AdPlusUtils.debugLog(activity, "onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdPlusUtils.debugLog(activity, "onSkippedVideo");
                    }
                });
                AdPlusUtils.onAdLoaded(listener, adBaseType);
            }

            @Override
            public void onFullScreenVideoCached() {
                AdPlusUtils.debugLog(activity, "onFullScreenVideoCached");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // Shows at once unless preloading; when preloading, sets the interstitial_full_ad
                // key so a later call can show it.
                if (interstitialFullAd != null && !isPreLoad) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("interstitial_full_ad");
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                            interstitialFullAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                        }
                    });
                } else {
                    adCachedMap.put("interstitial_full_ad", true);
                }
            }
        });
    }

    /**
     * rewardType and rewardAmount go into the slot's media extra and come back to the listener on
     * a verified reward. Caching follows the interstitial pattern under the reward_ad key.
     */
    public void loadRewardAd(final Activity activity, final String rewardType, final float rewardAmount, final boolean isPreLoad, String appId, final String adBaseType, String ids, final String adUnitId, final AdPlus.AdPlusListener listener) {
        if (isAdCached(activity, "reward_ad")) {
            // A kept rewarded ad is shown on the main thread with a null view for onRenderSuccess,
            // and its key is removed first.
            if (rewardAd != null && !isPreLoad) {
                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {
                        adCachedMap.remove("reward_ad");
                        AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                        rewardAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                    }
                });
                return;
            }
        }

        AdPlusUtils.onAdStarted(listener, adBaseType);

        // Each request gets a user id from the current time in milliseconds, so ids differ between
        // calls. Orientation 1 is set, and the load type becomes PRELOAD when isPreLoad is true.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(adUnitId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setOrientation(1)
                .setUserID("" + System.currentTimeMillis())
                .setMediaExtra(AdPlusUtils.buildExtra(activity, adBaseType, rewardType, rewardAmount))
                .setAdLoadType(isPreLoad ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity.getApplicationContext());
        mTTAdNative.loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdPlusUtils.onAdFailed(listener, adBaseType, code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A result after the activity is destroyed is dropped; rewardAd and the listener
                // are left as they were.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // Stored before its listener is set, so show, reward and close events from this ad
                // reach the caller.
                rewardAd = ad;
                rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AdPlusUtils.onAdOpened(listener, adBaseType);
                    }

                    @Override
                    public void onAdClose() {
                        AdPlusUtils.onAdClosed(listener, adBaseType);
                        rewardAd = null;
                    }

                    @Override
                    public void onVideoComplete() {
                        AdPlusUtils.debugLog(activity, "onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error is reported as failure code -1 but leaves rewardAd set.
                        AdPlusUtils.onAdFailed(listener, adBaseType, -1, "on video error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int amount, String rewardName, int code, String msg) {
                        // A verified reward reports the requested type and amount, not the SDK's
                        // amount and name. A failed verification is reported as closed and drops
                        // the kept ad.
                        if (rewardVerify) {
                            AdPlusUtils.onReward(listener, adBaseType, rewardType, rewardAmount);
                        } else {
                            AdPlusUtils.onAdClosed(listener, adBaseType);
                            rewardAd = null;
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdPlusUtils.debugLog(activity, "onSkippedVideo");
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        // The newer reward callback is only logged; onReward is called from
                        // onRewardVerify alone.
                        AdPlusUtils.debugLog(activity, "onRewardArrived");
                    }
                });
                AdPlusUtils.onAdLoaded(listener, adBaseType);
            }

            // Empty; the overload that receives the ad does the work.
            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // Same decision as for interstitials: show now unless preloading, otherwise set
                // the reward_ad key, which counts only while rewardAd is non-null.
                if (rewardAd != null && !isPreLoad) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("reward_ad");
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                            rewardAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes");
                        }
                    });
                } else {
                    adCachedMap.put("reward_ad", true);
                }
            }
        });
    }

}
