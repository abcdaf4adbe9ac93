/*
 * Adapts the GDT ad SDK to the AdBase contract. init applies privacy switches and a channel code,
 * then starts the SDK. Each load method creates an SDK ad object, relays its events to an
 * AdPlus.AdPlusListener through AdPlusUtils, and either shows the ad or marks it ready. Splash,
 * interstitial, full-screen interstitial and reward ads share one cache pattern: a call with
 * isCache true preloads and records a tag in the inherited adCachedMap, and a later call with
 * isCache false finds that tag and the stored object and shows it without a new request. Banner
 * and native ads go into the given container once received, with no cache step. The fields hold
 * the latest ad of each kind and are read by isAdCached and by the cached-show paths.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdBaseGDT extends AdBase {

    /**
     * Set true only by a successful SDK start; once true, later init calls skip setup and report
     * onInit straight away.
     */
    public boolean hasInit;
    /**
     * Each ad field below holds the most recent object of its kind: every load replaces it,
     * isAdCached and the cached-show paths read it, and close events null the interstitial and
     * reward ones.
     */
    public SplashAD splashAd;
    public UnifiedBannerView bannerAd;
    public UnifiedInterstitialAD interstitialAd;
    public UnifiedInterstitialAD interstitialFullAd;
    public RewardVideoAD rewardAd;

    @Override
    public String adBaseType() {
        return "GDT";
    }

    @Override
    public void init(Activity activity, String appId, String appKey, AdPlus.AdPlusInitCallback adPlusInitCallback) {
        // A repeated init still calls onInit, so callers can call init more than once and always
        // get the callback.
        if(hasInit){
            adPlusInitCallback.onInit();
            return;
        }
        // The first four keys all follow one check, whether the policy agreement value equals 1. A
        // value of 0 turns all four off, and the two IP keys are false whatever the agreement is.
        Map<String, Boolean> infoMap = new HashMap<String, Boolean>();
        infoMap.put("mac_address", PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1);
        infoMap.put("android_id", PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1);
        infoMap.put("device_id", PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1);
        infoMap.put("cell_id", PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1);
        infoMap.put("mipaddr", false);
        infoMap.put("wipaddr", false);
        // The privacy map is handed to the SDK before initWithoutStart and start, so the SDK has
        // the switches before it starts.
        GlobalSetting.setAgreeReadPrivacyInfo(infoMap);
        // Matching is exact and case-sensitive through TextUtils.equals, so "Huawei" or a null
        // channel falls through to the default code 999.
        String channel = ChannelUtils.getChannel(activity);
        if(TextUtils.equals(channel, "huawei")){
            GlobalSetting.setChannel(8);
        }else if(TextUtils.equals(channel, "vivo")){
            GlobalSetting.setChannel(7);
        }else if(TextUtils.equals(channel, "oppo")){
            GlobalSetting.setChannel(6);
        }else if(TextUtils.equals(channel, "xiaomi")){
            GlobalSetting.setChannel(10);
        }else {
            GlobalSetting.setChannel(999);
        }
        // The SDK is initialised with the application context and then started. Start reports back
        // later through the listener, so init returns before onInit is called.
        GDTAdSdk.initWithoutStart(activity.getApplicationContext(), appKey);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                // hasInit is set before onInit, so an init call made from inside the callback
                // takes the early-return path.
                hasInit = true;
                adPlusInitCallback.onInit();
            }

            // A failed start still calls onInit so the caller does not wait; hasInit stays false
            // and later ad loads report their own failures.
            @Override
            public void onStartFailed(Exception e) {
                AdPlusUtils.debugLog(activity, "onStartFailed");
                adPlusInitCallback.onInit();
            }
        });
    }

    @Override
    public void destroy() {
        // Only drops the references, which makes isAdCached return false for every tag until a new
        // load fills a field again. Entries in adCachedMap are left as they are.
        if (this.splashAd != null) {
            this.splashAd = null;
        }
        if (this.bannerAd != null) {
            this.bannerAd = null;
        }
        if (this.interstitialAd != null) {
            this.interstitialAd = null;
        }
        if (this.interstitialFullAd != null) {
            this.interstitialFullAd = null;
        }
        if (this.rewardAd != null) {
            this.rewardAd = null;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean isAdCached(Context context, String adTag) {
        // True only when the tag was recorded in adCachedMap and the matching field is still
        // non-null. For example, a preloaded reward ad whose field was nulled in onADClose gives
        // false even while "reward_ad" is still in the map. The context is not read, and any other
        // tag, such as a banner or native one, gives false.
        if (adCachedMap.containsKey(adTag)) {
            if (TextUtils.equals(adTag, "splash_ad") && splashAd != null) {
                return true;
            } else if (TextUtils.equals(adTag, "interstitial_ad") && interstitialAd != null) {
                return true;
            } else if (TextUtils.equals(adTag, "interstitial_full_ad") && interstitialFullAd != null) {
                return true;
            } else if (TextUtils.equals(adTag, "reward_ad") && rewardAd != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadSplashAd(Activity activity, final ViewGroup splashViewRoot, int width, int height, final boolean isCache, String adTag, final String adBaseType, String modeId, String splashId, final AdPlus.AdPlusListener adListener) {
        // Cached path: an earlier call with isCache true left "splash_ad" in the map and the SDK
        // object in splashAd, so a call with isCache false shows it instead of fetching again.
        if (isAdCached(activity, "splash_ad") && splashAd != null && !isCache) {
            // The one-item Observable moves the work onto the Android main thread, where the view
            // changes and showAd run. The subscription is not kept, so it cannot be cancelled.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // The key is removed before the show, so one preload is shown at most once and
                    // the next call fetches a fresh ad.
                    adCachedMap.remove("splash_ad");
                    AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                    AdPlusUtils.removeAllViews(splashViewRoot);
                    // With a null container, render success is still reported but nothing is
                    // shown.
                    if (splashViewRoot != null) {
                        splashViewRoot.setVisibility(View.VISIBLE);
                        splashAd.showAd(splashViewRoot);
                    }
                }
            });
            return;
        }
        AdPlusUtils.onAdStarted(adListener, adBaseType);
        // The listener captures this call's isCache and container, and onADLoaded uses them to
        // choose between showing the ad and marking it ready.
        splashAd = new SplashAD(activity, splashId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                // Dismissal empties the container before the close event, so the listener sees an
                // empty root.
                AdPlusUtils.removeAllViews(splashViewRoot);
                AdPlusUtils.onAdClosed(adListener, adBaseType);
            }

            @Override
            public void onNoAD(AdError adError) {
                AdPlusUtils.onAdFailed(adListener, adBaseType, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADPresent() {
                AdPlusUtils.debugLog(activity, "onADPresent");
            }

            @Override
            public void onADClicked() {
                // A click also empties the container before it is reported, so the splash view
                // goes away as the SDK handles the click.
                AdPlusUtils.removeAllViews(splashViewRoot);
                AdPlusUtils.onAdClicked(adListener, adBaseType);
            }

            @Override
            public void onADTick(long l) {
                AdPlusUtils.debugLog(activity, "onADTick");
            }

            @Override
            public void onADExposure() {
                AdPlusUtils.onAdOpened(adListener, adBaseType);
            }

            @Override
            public void onADLoaded(long leftDelayTimeMs) {
                // When the activity is already destroyed the result is dropped: there is no loaded
                // event, no show and no cache mark.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                AdPlusUtils.onAdLoaded(adListener, adBaseType);
                // onAdLoaded always comes first. Then isCache false shows the ad at once, while
                // isCache true only marks it ready for a later call.
                if (splashAd != null && !isCache) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("splash_ad");
                            AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                            AdPlusUtils.removeAllViews(splashViewRoot);
                            if (splashViewRoot != null) {
                                splashViewRoot.setVisibility(View.VISIBLE);
                                splashAd.showAd(splashViewRoot);
                            }
                        }
                    });
                } else {
                    // Marks the preload ready. It is shown by the next loadSplashAd call that
                    // passes isCache false.
                    adCachedMap.put("splash_ad", true);
                }
            }
        });
        // fetchAdOnly fetches without displaying; showAd in the branches above is what puts the ad
        // into the container.
        splashAd.fetchAdOnly();
    }

    @Override
    public void loadBannerAd(Activity activity, final ViewGroup bannerViewRoot, int width, int height, int interval, String adTag, final String adBaseType, String modeId, String bannerId, final AdPlus.AdPlusListener adListener) {
        AdPlusUtils.onAdStarted(adListener, adBaseType);
        // A new banner view replaces the field on every call. The old one stays in the container
        // until onADReceive clears it.
        bannerAd = new UnifiedBannerView(activity, bannerId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                AdPlusUtils.onAdFailed(adListener, adBaseType, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                AdPlusUtils.onAdLoaded(adListener, adBaseType);
                // Unlike the splash and interstitial paths, which pass null, render success here
                // carries the banner view itself.
                AdPlusUtils.onRenderSuccess(adListener, adBaseType, bannerAd);
                AdPlusUtils.removeAllViews(bannerViewRoot);
                AdPlusUtils.addChildView(bannerViewRoot, bannerAd);
                // A close control is added next to the banner. Its callback empties the container
                // and reports close with the tag it receives, not adBaseType.
                AdPlusUtils.addAdDelViewLeft(bannerViewRoot, new AdPlus.AdPlusListener() {
                    @Override
                    public void onAdClosed(String adTag) {
                        AdPlusUtils.removeAllViews(bannerViewRoot);
                        AdPlusUtils.onAdClosed(adListener, adTag);
                    }
                });
            }

            @Override
            public void onADExposure() {
                AdPlusUtils.onAdOpened(adListener, adBaseType);
            }

            @Override
            public void onADClosed() {
                // Closing from the SDK side takes the same route as the close control: the
                // container is emptied, then close is reported.
                AdPlusUtils.removeAllViews(bannerViewRoot);
                AdPlusUtils.onAdClosed(adListener, adBaseType);
            }

            @Override
            public void onADClicked() {
                AdPlusUtils.removeAllViews(bannerViewRoot);
                AdPlusUtils.onAdClicked(adListener, adBaseType);
            }

            @Override
            public void onADLeftApplication() {
                AdPlusUtils.debugLog(activity, "onADLeftApplication");
            }
        });
        bannerAd.setRefresh(0);
        // Refresh is set before loadAD, so it applies to this request. Results arrive in onNoAD or
        // onADReceive.
        bannerAd.loadAD();
    }

    @Override
    public void loadNativeAd(Activity activity, final ViewGroup nativeViewRoot, int width, int height, int interval, String adTag, final String adBaseType, String modeId, String nativeId, final AdPlus.AdPlusListener adListener) {
        AdPlusUtils.onAdStarted(adListener, adBaseType);
        int w = -1;
        int h = -2;
        // The NativeExpressAD object is not stored in a field, so native ads cannot be cached or
        // checked with isAdCached.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(w, h), nativeId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                AdPlusUtils.onAdFailed(adListener, adBaseType, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // Only the first view is rendered. onAdLoaded is still reported when the list is
                // null or empty, in which case no render callback follows.
                if (list != null && list.size() > 0) {
                    NativeExpressADView adView = list.get(0);
                    // render only starts rendering. The view is placed in the container in
                    // onRenderSuccess, and a failure arrives in onRenderFail.
                    adView.render();
                }
                AdPlusUtils.onAdLoaded(adListener, adBaseType);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // A render failure has no SDK error, so it is reported with code -1 and the
                // message "onRenderFail".
                AdPlusUtils.onAdFailed(adListener, adBaseType, -1, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // Each successful render replaces anything already in the container, then adds a
                // close control that behaves like the banner's.
                AdPlusUtils.onRenderSuccess(adListener, adBaseType, nativeExpressADView);
                AdPlusUtils.removeAllViews(nativeViewRoot);
                AdPlusUtils.addChildView(nativeViewRoot, nativeExpressADView);
                AdPlusUtils.addAdDelViewLeft(nativeViewRoot, new AdPlus.AdPlusListener() {
                    @Override
                    public void onAdClosed(String adTag) {
                        AdPlusUtils.removeAllViews(nativeViewRoot);
                        AdPlusUtils.onAdClosed(adListener, adTag);
                    }
                });
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                AdPlusUtils.onAdOpened(adListener, adBaseType);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                AdPlusUtils.removeAllViews(nativeViewRoot);
                AdPlusUtils.onAdClosed(adListener, adBaseType);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                AdPlusUtils.debugLog(activity, "onADLeftApplication");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                AdPlusUtils.removeAllViews(nativeViewRoot);
                AdPlusUtils.onAdClicked(adListener, adBaseType);
            }
        });
        // Video options are applied before loadAD so they take effect for this request.
        // Interstitial ads below use the same settings.
        nativeExpressAD.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
        // Asks for one ad, which matches onADLoaded reading only list.get(0).
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void loadInterstitialAd(final Activity activity, final boolean isCache, String adTag, final String adBaseType, String modeId, String interstitialId, final AdPlus.AdPlusListener adListener) {
        // Same cache pattern as the splash ad. The stored ad is shown on the activity passed to
        // this call, which may differ from the one used to preload it.
        if (isAdCached(activity, "interstitial_ad") && interstitialAd != null && !isCache) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // The key is removed before show, so a second non-cache call finds no tag and
                    // starts a fresh load.
                    adCachedMap.remove("interstitial_ad");
                    AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                    interstitialAd.show(activity);
                }
            });
            return;
        }
        AdPlusUtils.onAdStarted(adListener, adBaseType);
        interstitialAd = new UnifiedInterstitialAD(activity, interstitialId, new UnifiedInterstitialADListener() {
            @Override
            public void onNoAD(AdError adError) {
                AdPlusUtils.onAdFailed(adListener, adBaseType, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADClicked() {
                AdPlusUtils.onAdClicked(adListener, adBaseType);
            }

            @Override
            public void onADReceive() {
                // A destroyed activity drops the result, so neither a show nor a cache mark
                // happens and a later call loads again.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                AdPlusUtils.onAdLoaded(adListener, adBaseType);
                // isCache false shows straight away on the main thread; isCache true only records
                // "interstitial_ad" for a later call.
                if (interstitialAd != null && !isCache) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("interstitial_ad");
                            AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                            interstitialAd.show(activity);
                        }
                    });
                } else {
                    adCachedMap.put("interstitial_ad", true);
                }
            }

            @Override
            public void onRenderSuccess() {
                AdPlusUtils.debugLog(activity, "onRenderSuccess");
            }

            @Override
            public void onRenderFail() {
                // Render failure is reported as an ad failure with code -1, as on the native path.
                AdPlusUtils.onAdFailed(adListener, adBaseType, -1, "onRenderFail");
            }

            @Override
            public void onADLeftApplication() {
                AdPlusUtils.debugLog(activity, "onADLeftApplication");
            }

            @Override
            public void onADOpened() {
                AdPlusUtils.debugLog(activity, "onADOpened");
            }

            @Override
            public void onVideoCached() {
                AdPlusUtils.debugLog(activity, "onVideoCached");
            }

            @Override
            public void onADExposure() {
                AdPlusUtils.onAdOpened(adListener, adBaseType);
            }

            @Override
            public void onADClosed() {
                AdPlusUtils.onAdClosed(adListener, adBaseType);
                // Clearing the field makes isAdCached false and forces the next call to load a new
                // ad.
                interstitialAd = null;
            }
        });
        interstitialAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
        interstitialAd.loadAD();
    }

    @Override
    public void loadInterstitialFullAd(final Activity activity, final boolean isCache, String adTag, final String adBaseType, String modeId, String interstitialFullId, final AdPlus.AdPlusListener adListener) {
        // The same flow as the plain interstitial, but with its own field and tag. The two kinds
        // never share cache state, and this one uses the full-screen load and show calls.
        if (isAdCached(activity, "interstitial_full_ad") && interstitialFullAd != null && !isCache) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("interstitial_full_ad");
                    AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                    interstitialFullAd.showFullScreenAD(activity);
                }
            });
            return;
        }
        AdPlusUtils.onAdStarted(adListener, adBaseType);
        interstitialFullAd = new UnifiedInterstitialAD(activity, interstitialFullId, new UnifiedInterstitialADListener() {
            @Override
            public void onNoAD(AdError adError) {
                AdPlusUtils.onAdFailed(adListener, adBaseType, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADClicked() {
                AdPlusUtils.onAdClicked(adListener, adBaseType);
            }

            @Override
            public void onADReceive() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                AdPlusUtils.onAdLoaded(adListener, adBaseType);
                // The decision mirrors the plain interstitial, but the show call is
                // showFullScreenAD, which pairs with loadFullScreenAD below.
                if (interstitialFullAd != null && !isCache) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("interstitial_full_ad");
                            AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                            interstitialFullAd.showFullScreenAD(activity);
                        }
                    });
                } else {
                    adCachedMap.put("interstitial_full_ad", true);
                }
            }

            @Override
            public void onRenderSuccess() {
                AdPlusUtils.debugLog(activity, "onRenderSuccess");
            }

            @Override
            public void onRenderFail() {
                AdPlusUtils.onAdFailed(adListener, adBaseType, -1, "onRenderFail");
            }

            @Override
            public void onADLeftApplication() {
                AdPlusUtils.debugLog(activity, "onADLeftApplication");
            }

            @Override
            public void onADOpened() {
                AdPlusUtils.debugLog(activity, "onADOpened");
            }

            @Override
            public void onVideoCached() {
                AdPlusUtils.debugLog(activity, "onVideoCached");
            }

            @Override
            public void onADExposure() {
                AdPlusUtils.onAdOpened(adListener, adBaseType);
            }

            @Override
            public void onADClosed() {
                AdPlusUtils.onAdClosed(adListener, adBaseType);
                // Nulling the field after close means a stale full-screen ad is never shown again
                // through the cached path.
                interstitialFullAd = null;
            }
        });
        interstitialFullAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(true).build());
        // Full-screen loading is used here, matching showFullScreenAD in both show paths.
        interstitialFullAd.loadFullScreenAD();
    }

    @Override
    public void loadRewardAd(final Activity activity, final String adRewardType, final float adRewardAmount, final boolean isCache, String adTag, final String adBaseType, String modeId, String rewardId, final AdPlus.AdPlusListener adListener) {
        // Same cache pattern. showAD takes no activity, so the stored ad is shown without the
        // activity passed to this call.
        if (isAdCached(activity, "reward_ad") && rewardAd != null && !isCache) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("reward_ad");
                    AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                    rewardAd.showAD();
                }
            });
            return;
        }
        AdPlusUtils.onAdStarted(adListener, adBaseType);
        rewardAd = new RewardVideoAD(activity, rewardId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // onADLoad only reports loading. The choice between showing and marking ready
                // waits for onVideoCached, so nothing is shown before the video is cached.
                AdPlusUtils.onAdLoaded(adListener, adBaseType);
            }

            @Override
            public void onADShow() {
                AdPlusUtils.debugLog(activity, "onADShow");
            }

            @Override
            public void onADExpose() {
                AdPlusUtils.onAdOpened(adListener, adBaseType);
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // The reward sent to the listener uses the caller's type and amount. The map
                // passed by the SDK is not read.
                AdPlusUtils.onReward(adListener, adBaseType, adRewardType, adRewardAmount);
            }

            @Override
            public void onADClick() {
                AdPlusUtils.onAdOpened(adListener, adBaseType);
            }

            @Override
            public void onVideoComplete() {
                AdPlusUtils.debugLog(activity, "onVideoComplete");
            }

            @Override
            public void onADClose() {
                AdPlusUtils.onAdClosed(adListener, adBaseType);
                // The field is cleared on close, so isAdCached reports false for "reward_ad" after
                // this ad has been watched.
                rewardAd = null;
            }

            @Override
            public void onError(AdError adError) {
                AdPlusUtils.onAdFailed(adListener, adBaseType, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onVideoCached() {
                // As in the other loaders, a destroyed activity stops both the show and the cache
                // mark.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // isCache false shows as soon as the video is cached; isCache true records
                // "reward_ad" so a later non-cache call shows it with no new request.
                if (rewardAd != null && !isCache) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("reward_ad");
                            AdPlusUtils.onRenderSuccess(adListener, adBaseType, null);
                            rewardAd.showAD();
                        }
                    });
                } else {
                    adCachedMap.put("reward_ad", true);
                }
            }
        });
        // The verification options are set before loadAD so they go with this request. The user id
        // is the current time in milliseconds as a string, so it changes on each load, and the
        // custom data is built from the same reward type and amount passed to onReward.
        rewardAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setUserId("" + System.currentTimeMillis()).setCustomData(AdPlusUtils.buildExtra(activity, adBaseType, adRewardType, adRewardAmount)).build());
        rewardAd.loadAD();
    }
}
