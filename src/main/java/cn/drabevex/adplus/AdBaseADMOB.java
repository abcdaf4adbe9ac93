/*
 * Adapts the Google Mobile Ads SDK to the AdBase contract, so that the rest of AdPlus can request
 * splash (app-open), banner, native, interstitial and rewarded ads through one interface. Each
 * load method reports progress to an AdPlusListener through AdPlusUtils. The order is started,
 * then loaded or failed, then render success, then opened, clicked and closed. Full-screen ads are
 * held in instance fields. The inherited adCachedMap marks which of those fields hold an ad that
 * was loaded with cacheOnly and not yet shown. A later call without cacheOnly then shows that ad
 * instead of loading a new one. Every show is posted to the main thread through RxJava.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.adplus.gnt.GntNativeTemplateStyle;
import cn.drabevex.adplus.gnt.GntNativeTemplateView;
import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import com.google.ads.mediation.pangle.PangleMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

/**
 * admob
 */
public class AdBaseADMOB extends AdBase {
    /**
     * Set only once the SDK's initialization callback has fired. Later init calls then skip the
     * SDK and answer the callback at once.
     */
    public boolean hasInit;

    /**
     * Loaded app-open ad. It is cleared when the ad is dismissed, so the next request must load or
     * find a new one.
     */
    public AppOpenAd splashAd;
    /**
     * The most recently created banner view. The lifecycle methods forward to it, and each
     * loadBannerAd call replaces it.
     */
    public AdView bannerAd;
    /**
     * Loaded full-screen interstitial. It is read by isAdCached and cleared on dismissal.
     */
    public InterstitialAd interstitialFullAd;
    /**
     * Loaded rewarded ad. It is read by isAdCached and cleared on dismissal.
     */
    public RewardedAd rewardAd;

    /**
     * Only the banner has a lifecycle of its own to resume. The full-screen ads need nothing here.
     */
    @Override
    public void resume() {
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void pause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Drops the references to all four ad objects. It does not clear adCachedMap, but isAdCached
     * also needs the matching field to be non-null, so no cleared ad is reported as cached.
     */
    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd = null;
        }
        if (bannerAd != null) {
            bannerAd = null;
        }
        if (interstitialFullAd != null) {
            interstitialFullAd = null;
        }
        if (rewardAd != null) {
            rewardAd = null;
        }
    }

    @Override
    public String adBaseType() {
        return "ADMOB";
    }

    /**
     * An ad counts as cached only when both conditions hold: its key is in adCachedMap and its
     * field still holds an ad. Any key other than the three full-screen keys, such as a banner
     * key, always yields false.
     */
    @Override
    public boolean isAdCached(Context context, String adKey) {
        if (adCachedMap.containsKey(adKey)) {
            if (TextUtils.equals(adKey, "splash_ad")) {
                if (splashAd != null) {
                    return true;
                }
            } else if (TextUtils.equals(adKey, "interstitial_full_ad")) {
                if (interstitialFullAd != null) {
                    return true;
                }
            } else if (TextUtils.equals(adKey, "reward_ad")) {
                if (rewardAd != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the SDK at most once per instance. If the stored GDPR preference is not "1", neither
     * the SDK nor the callback is invoked. A caller waiting on onInit then gets no answer.
     */
    @Override
    public void init(final Activity activity, String appName, String appId, final AdPlus.AdPlusInitCallback callback) {
        if (hasInit) {
            callback.onInit();
            return;
        }
        // Initialization goes ahead only when the consent preference saved under
        // ad_plus_gdpr_can_request_ads equals "1". A missing preference defaults to an empty
        // string and so blocks it.
        if (TextUtils.equals(PreferencesUtils.get(activity, "ad_plus_gdpr_can_request_ads", ""), "1")) {
            // The Pangle mediation adapter is optional at runtime. Checking for the class by name
            // first means consent is passed on only when the adapter is bundled.
            if (ClassUtils.hasClass("com.google.ads.mediation.pangle.PangleMediationAdapter")) {
                PangleMediationAdapter.setGDPRConsent(1);
            }
            MobileAds.initialize(activity.getApplicationContext(), new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    hasInit = true;
                    callback.onInit();
                }
            });
        }
    }

    /**
     * Shows a cached app-open ad if there is one. Otherwise it loads a new one and either shows it
     * or, with cacheOnly, keeps it for later. The adBoxView, width, height, adScene and requestId
     * parameters are not read here.
     */
    @Override
    public void loadSplashAd(final Activity activity, final ViewGroup adBoxView, final int width, final int height, final boolean cacheOnly, final String adScene, final String adType, final String requestId, final String adId, final AdPlus.AdPlusListener listener) {
        // Cache-hit path. It needs a prior cacheOnly load that left both the map entry and
        // splashAd set, and a call that wants the ad shown now.
        if (isAdCached(activity, "splash_ad") && splashAd != null && !cacheOnly) {
            // Subscribing on io and observing on the main thread posts the body to the main
            // thread. The show call and the listener callbacks therefore run there, after this
            // method has returned.
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            // The key is removed before showing. A second request made while this
                            // ad is on screen therefore starts a new load rather than trying to
                            // show the same ad again.
                            adCachedMap.remove("splash_ad");
                            AdPlusUtils.onRenderSuccess(listener, adType, null);
                            // The content callback is replaced because the one set during the
                            // earlier cacheOnly load reports to that call's listener. This call's
                            // listener must receive the open, click and close events.
                            splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    AdPlusUtils.onAdFailed(listener, adType, adError.getCode(), adError.getMessage());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    AdPlusUtils.onAdOpened(listener, adType);
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    AdPlusUtils.onAdClicked(listener, adType);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    AdPlusUtils.onAdClosed(listener, adType);
                                    // Clearing the field on dismissal makes isAdCached false for
                                    // this slot, so the next request loads a new ad.
                                    splashAd = null;
                                }
                            });
                            splashAd.show(activity);
                        }
                    });
            return;
        }
        // Only the load path reports onAdStarted. The cache-hit path goes straight to render
        // success.
        AdPlusUtils.onAdStarted(listener, adType);
        AppOpenAd.load(activity, adId, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                // If the activity died while loading, the ad is dropped without storing it and
                // without a loaded callback to the listener.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                splashAd = ad;
                splashAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdPlusUtils.onAdFailed(listener, adType, adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdPlusUtils.onAdOpened(listener, adType);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdPlusUtils.onAdClicked(listener, adType);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AdPlusUtils.onAdClosed(listener, adType);

                        splashAd = null;
                    }
                });

                // Loaded is reported before the show-or-cache decision, so the listener sees it in
                // both modes.
                AdPlusUtils.onAdLoaded(listener, adType);
                // The splashAd check guards the deferred show. A non-null ad with cacheOnly false
                // is shown at once; otherwise the ad is marked as cached for a later call.
                if (splashAd != null && !cacheOnly) {
                    Observable.just(1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    // The key may not be present on this path, since the ad was
                                    // never cached. Removing it anyway clears any entry left from
                                    // an earlier cacheOnly load.
                                    adCachedMap.remove("splash_ad");
                                    AdPlusUtils.onRenderSuccess(listener, adType, null);
                                    splashAd.show(activity);
                                }
                            });
                } else {
                    adCachedMap.put("splash_ad", true);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdPlusUtils.onAdFailed(listener, adType, loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }

    /**
     * Builds a new adaptive banner and places it in adBoxView when it loads. The width, height,
     * refresh, adScene and requestId parameters are not read; the banner width comes from the
     * screen instead.
     */
    @Override
    public void loadBannerAd(final Activity activity, final ViewGroup adBoxView, final int width, final int height, final int refresh, final String adScene, final String adType, final String requestId, final String adId, final AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adType);

        // Converts the screen width from pixels to density-independent units, which is what the
        // adaptive size expects. For example, 1080 px at density 2.625 gives 411.43, which
        // truncates to 411.
        int adWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density);
        // The view is built with the application context rather than the activity.
        bannerAd = new AdView(activity.getApplicationContext());
        // The height is picked by the SDK for the current orientation and the given width, so the
        // banner's size is not fixed in advance.
        bannerAd.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth));
        bannerAd.setAdUnitId(adId);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdPlusUtils.onAdFailed(listener, adType, loadAdError.getCode(), loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // When the activity is gone, the loaded banner is not reported and not attached.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                AdPlusUtils.onAdLoaded(listener, adType);
                // The banner view itself is handed to the listener here, unlike the full-screen
                // ads, which pass null.
                AdPlusUtils.onRenderSuccess(listener, adType, bannerAd);

                // Clearing the box first leaves only the new banner in it, even when an earlier
                // banner or native view was there.
                AdPlusUtils.removeAllViews(adBoxView);
                AdPlusUtils.addChildView(adBoxView, bannerAd);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdPlusUtils.onAdOpened(listener, adType);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click removes the banner from the box as well as reporting the click.
                AdPlusUtils.removeAllViews(adBoxView);
                AdPlusUtils.onAdClicked(listener, adType);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing also empties the box, so the banner leaves the layout when its overlay
                // closes.
                AdPlusUtils.removeAllViews(adBoxView);
                AdPlusUtils.onAdClosed(listener, adType);
            }
        });

        bannerAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads one native ad, wraps it in a template view and places that view in adBoxView. The
     * width, height, count and requestId parameters are not read, and no field keeps the ad, so
     * there is nothing to cache or reuse.
     */
    @Override
    public void loadNativeAd(final Activity activity, final ViewGroup adBoxView, final int width, final int height, final int count, final String adTemplate, final String adType, final String requestId, final String adId, final AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adType);

        AdLoader.Builder builder = new AdLoader.Builder(activity, adId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                AdPlusUtils.onAdLoaded(listener, adType);


                // The template view is inflated anew for each loaded ad.
                GntNativeTemplateView view = new GntNativeTemplateView(activity);
                int layoutId = 0;
                // A template name picks a layout resource by naming convention. For example,
                // adTemplate "Dark" looks up ad_plus_native_template_view_admob_dark, since the
                // name is lowercased with the US locale.
                if (!TextUtils.isEmpty(adTemplate)) {
                    layoutId = ResourceUtils.getLayoutId(activity, ("ad_plus_native_template_view_admob_" + adTemplate).toLowerCase(Locale.US));
                }
                // If no name was given, or the lookup returned zero or less, the default template
                // layout is used instead.
                if (layoutId <= 0) {
                    layoutId = R.layout.ad_plus_native_template_view_admob;
                }
                view.setTemplateLayout(layoutId);
                // The template background is forced to white whatever the chosen layout declares.
                GntNativeTemplateStyle styles = new GntNativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
                view.setStyles(styles);
                view.setNativeAd(ad);

                // Tapping the admob_ad_del view inside the template removes the ad from the box
                // and reports it as closed. That path does not go through the SDK.
                ViewFindUtils.setOnClickListener(view, R.id.admob_ad_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdPlusUtils.removeAllViews(adBoxView);
                        AdPlusUtils.onAdClosed(listener, adType);
                    }
                });
                AdPlusUtils.onRenderSuccess(listener, adType, view);

                AdPlusUtils.removeAllViews(adBoxView);
                AdPlusUtils.addChildView(adBoxView, view);
            }
        });
        builder.withAdListener(new AdListener() {
            // This override does not call super. It only forwards the load error to the listener.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdPlusUtils.onAdFailed(listener, adType, loadAdError.getCode(), loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                AdPlusUtils.onAdOpened(listener, adType);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click empties the box, as it does for banners.
                AdPlusUtils.removeAllViews(adBoxView);
                AdPlusUtils.onAdClicked(listener, adType);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdPlusUtils.removeAllViews(adBoxView);
                AdPlusUtils.onAdClosed(listener, adType);
            }
        });
        // The native options are built with no settings, so the loader uses the SDK defaults.
        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Interstitials of this kind are not served by this backend. Every call reports started and
     * then fails at once with code -1, and no request is made.
     */
    @Override
    public void loadInterstitialAd(Activity activity, boolean cacheOnly, String adSence, String adType, String requestId, String adId, AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adType);
        AdPlusUtils.onAdFailed(listener, adType, -1, "interstitial ad is disable");
    }

    /**
     * Uses the same cache-or-load flow as loadSplashAd, but keyed by interstitial_full_ad and
     * storing into interstitialFullAd. The requestId and adSence parameters are not read.
     */
    @Override
    public void loadInterstitialFullAd(final Activity activity, boolean cacheOnly, final String adSence, final String adType, final String requestId, final String adId, final AdPlus.AdPlusListener listener) {
        // Cache-hit path. It needs a stored ad with its map entry and a caller that wants it shown
        // now.
        if (isAdCached(activity, "interstitial_full_ad") && interstitialFullAd != null && !cacheOnly) {
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            // The entry is removed before showing, so a repeat request while the
                            // ad is on screen starts a fresh load.
                            adCachedMap.remove("interstitial_full_ad");
                            AdPlusUtils.onRenderSuccess(listener, adType, null);
                            // The callback is reset so that events go to this caller's listener,
                            // not to the one from the cacheOnly load that produced the ad.
                            interstitialFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    AdPlusUtils.onAdFailed(listener, adType, adError.getCode(), adError.getMessage());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    AdPlusUtils.onAdOpened(listener, adType);
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    AdPlusUtils.onAdClicked(listener, adType);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    AdPlusUtils.onAdClosed(listener, adType);
                                    // Clearing the field after dismissal is what makes the slot
                                    // empty for the next call.
                                    interstitialFullAd = null;
                                }
                            });
                            interstitialFullAd.show(activity);
                        }
                    });
            return;
        }
        AdPlusUtils.onAdStarted(listener, adType);
        InterstitialAd.load(activity, adId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);
                // A load that finishes after the activity is destroyed is discarded, and the
                // listener hears nothing further.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                interstitialFullAd = ad;
                interstitialFullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdPlusUtils.onAdFailed(listener, adType, adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdPlusUtils.onAdOpened(listener, adType);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdPlusUtils.onAdClicked(listener, adType);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AdPlusUtils.onAdClosed(listener, adType);

                        interstitialFullAd = null;
                    }
                });
                AdPlusUtils.onAdLoaded(listener, adType);
                // With cacheOnly false the ad is shown on the next main-thread turn. Otherwise it
                // is kept, and the map entry lets the next non-cacheOnly call show it.
                if (interstitialFullAd != null && !cacheOnly) {
                    Observable.just(1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    adCachedMap.remove("interstitial_full_ad");
                                    AdPlusUtils.onRenderSuccess(listener, adType, null);
                                    interstitialFullAd.show(activity);
                                }
                            });
                } else {
                    adCachedMap.put("interstitial_full_ad", true);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdPlusUtils.onAdFailed(listener, adType, loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }

    /**
     * Uses the same cache-or-load flow as the other full-screen ads, but also reports a reward.
     * The rewardType and rewardAmount passed to this call are echoed back through
     * AdPlusUtils.onReward when the SDK reports that the reward was earned.
     */
    @Override
    public void loadRewardAd(final Activity activity, final String rewardType, final float rewardAmount, boolean cacheOnly, final String adSence, final String adType, final String requestId, final String adId, final AdPlus.AdPlusListener listener) {
        // On the cache-hit path the reward type and amount reported are those of this call. The
        // server-side data, however, was fixed when the ad was loaded, with that earlier call's
        // values.
        if (isAdCached(activity, "reward_ad") && rewardAd != null && !cacheOnly) {
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            // The entry is removed before showing, so a repeat request does not
                            // try to show the ad on screen again.
                            adCachedMap.remove("reward_ad");
                            AdPlusUtils.onRenderSuccess(listener, adType, null);
                            // The callback is re-set for the current listener, as with the other
                            // cached full-screen ads.
                            rewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    AdPlusUtils.onAdFailed(listener, adType, adError.getCode(), adError.getMessage());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    AdPlusUtils.onAdOpened(listener, adType);
                                }

                                @Override
                                public void onAdClicked() {
                                    super.onAdClicked();
                                    AdPlusUtils.onAdClicked(listener, adType);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    AdPlusUtils.onAdClosed(listener, adType);
                                    rewardAd = null;
                                }
                            });

                            // The reward listener passed to show is the only source of onReward.
                            // The SDK's RewardItem is ignored, and the caller's own type and
                            // amount are reported instead.
                            rewardAd.show(activity, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    AdPlusUtils.onReward(listener, adType, rewardType, rewardAmount);
                                }
                            });
                        }
                    });
            return;
        }

        AdPlusUtils.onAdStarted(listener, adType);
        RewardedAd.load(activity, adId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                super.onAdLoaded(ad);
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                rewardAd = ad;
                // Server-side verification gets the current time in milliseconds as its user id,
                // for example "1700000000000", plus an extra string that AdPlusUtils builds from
                // the activity, ad type and reward values. This is set once per loaded ad.
                rewardAd.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder().setUserId(System.currentTimeMillis() + "").setCustomData(AdPlusUtils.buildExtra(activity, adType, rewardType, rewardAmount)).build());
                rewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdPlusUtils.onAdFailed(listener, adType, adError.getCode(), adError.getMessage());
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdPlusUtils.onAdOpened(listener, adType);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdPlusUtils.onAdClicked(listener, adType);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AdPlusUtils.onAdClosed(listener, adType);

                        rewardAd = null;
                    }
                });

                // Loaded is reported before the show-or-cache decision, for both modes.
                AdPlusUtils.onAdLoaded(listener, adType);
                // If cacheOnly is false, the ad is shown with a fresh reward listener. Otherwise
                // the reward_ad entry is set for a later call.
                if (rewardAd != null && !cacheOnly) {
                    Observable.just(1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Throwable {
                                    adCachedMap.remove("reward_ad");
                                    AdPlusUtils.onRenderSuccess(listener, adType, null);
                                    // Each show registers its own reward listener, so the reward
                                    // reported belongs to the call that triggered the show.
                                    rewardAd.show(activity, new OnUserEarnedRewardListener() {
                                        @Override
                                        public void onUserEarnedReward(RewardItem rewardItem) {
                                            AdPlusUtils.onReward(listener, adType, rewardType, rewardAmount);
                                        }
                                    });
                                }
                            });
                } else {
                    adCachedMap.put("reward_ad", true);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdPlusUtils.onAdFailed(listener, adType, loadAdError.getCode(), loadAdError.getMessage());
            }
        });
    }
}
