/*
 * Adapts the HMS ads SDK to the AdBase contract. It loads splash, banner, native, interstitial,
 * full interstitial and reward ads, and turns each SDK callback into a call on the caller's
 * AdPlus.AdPlusListener. A load reports onAdStarted, then onAdLoaded or onAdFailed, and reports
 * onRenderSuccess when the ad is shown or placed in the container. Splash, both interstitial kinds
 * and reward ads can be fetched ahead with loadOnly: the SDK object stays in a field, and a flag
 * is put in the inherited adCachedMap. A later call without loadOnly finds both through isAdCached
 * and shows the kept ad without a new request, hopping to the main thread through a one-item
 * RxJava Observable.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.banner.BannerView;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.huawei.openalliance.ad.inter.HiAd;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

/**
 * One instance holds at most one ad object per format. Each new load replaces the previous object
 * in its field, so the fields and cache flags describe only the latest load of each format.
 */
public class AdBaseHUAWEI extends AdBase {

    /**
     * Kept from a loadOnly splash load until a later call shows it. isAdCached needs this field
     * non-null together with the splash_ad flag.
     */
    private SplashView splashAd;
    private BannerView bannerAd;
    private InterstitialAd interstitialAd;
    private InterstitialAd interstitialFullAd;
    /**
     * Reset to null when a shown reward ad closes, so no reward ad counts as cached again until
     * another load finishes.
     */
    private RewardAd rewardAd;
    /**
     * Per-instance guard, so the SDK setup in init runs once and later calls only invoke the
     * callback.
     */
    protected boolean hasInit = false;

    /**
     * Only the banner gets lifecycle forwarding here; with no banner loaded this does nothing.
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
     * Drops every kept ad reference. isAdCached then returns false for every format, even if a
     * flag is still left in adCachedMap.
     */
    @Override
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

    @Override
    public String adBaseType() {
        return "HUAWEI";
    }

    /**
     * Needs both the flag key and the matching field; the flag's value is never read, only whether
     * the key is present. For example, after loadInterstitialAd with loadOnly true finishes,
     * interstitial_ad maps to true and interstitialAd is set, so this returns true. After destroy
     * the field is null, so it returns false. Any adType other than the four names also returns
     * false.
     */
    @Override
    public boolean isAdCached(Context context, String adType) {
        if (adCachedMap.containsKey(adType)) {
            if (TextUtils.equals(adType, "splash_ad") && splashAd != null) {
                return true;
            }
            if (TextUtils.equals(adType, "interstitial_ad") && interstitialAd != null) {
                return true;
            }
            if (TextUtils.equals(adType, "interstitial_full_ad") && interstitialFullAd != null) {
                return true;
            }
            if (TextUtils.equals(adType, "reward_ad") && rewardAd != null) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The callback runs synchronously on both paths, so callers can start loads directly inside
     * it.
     */
    @Override
    public void init(Activity activity, String adBaseAppKey, String adBaseAppName, final AdPlus.AdPlusInitCallback callback) {
        if (hasInit) {
            callback.onInit();
            return;
        }
        HwAds.init(activity);
        HiAd.getInstance(activity).enableUserInfo(true);
        HiAd.getInstance(activity).initLog(true, Log.INFO);
        hasInit = true;
        callback.onInit();
    }

    @Override
    public void loadSplashAd(final Activity activity, final ViewGroup container, int width1, int height1, final boolean loadOnly, String adBaseAppKey, final String adBaseType, final String adName, final String adKey, final AdPlus.AdPlusListener listener) {
        // Fast path: a splash loaded earlier with loadOnly is shown with no new request and
        // without onAdStarted or onAdLoaded, only onRenderSuccess. Open, click and close still
        // reach the listener of the earlier loadOnly call, since that is the one the display and
        // load listeners captured. With loadOnly true this check fails, and a fresh load replaces
        // the kept splash.
        if (isAdCached(activity, "splash_ad") && splashAd != null && !loadOnly) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // Removing the flag first makes isAdCached return false from now on, so the
                    // same splash is not shown again by a later call even though the field stays
                    // set.
                    adCachedMap.remove("splash_ad");
                    listener.onRenderSuccess(adBaseType, splashAd);
                    AdPlusUtils.removeAllViews(container);
                    AdPlusUtils.addChildView(container, splashAd);
                }
            });
            return;
        }
        listener.onAdStarted(adBaseType);
        // A new SplashView replaces any kept one, so a pending cached splash is discarded here.
        splashAd = new SplashView(activity);
        splashAd.setSloganResId(R.drawable.splash_image);
        // The logo view comes from the activity's own layout and is attached only when that layout
        // contains it.
        if (activity.findViewById(R.id.splash_logo1_layout) != null) {
            splashAd.setLogo(activity.findViewById(R.id.splash_logo1_layout));
        }
        splashAd.setAudioFocusType(1);
        splashAd.setAdDisplayListener(new SplashAdDisplayListener() {
            @Override
            public void onAdShowed() {
                super.onAdShowed();
                listener.onAdOpened(adBaseType);
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
                // Clearing the container before reporting takes the splash off screen as soon as
                // the user follows the ad.
                AdPlusUtils.removeAllViews(container);
                listener.onAdClicked(adBaseType);
            }
        });
        splashAd.load(adKey, activity.getResources().getConfiguration().orientation, new AdParam.Builder().build(), new SplashView.SplashAdLoadListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The SDK supplies only an error code here, so the message passed on is empty.
                listener.onAdFailed(adBaseType, errorCode, "");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A load that ends after the activity is destroyed reports nothing and sets no
                // flag, so that ad is neither shown nor cached.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(adBaseType);

                // With loadOnly the splash is only marked cached. Otherwise it is shown now,
                // through the same steps as the fast path above.
                if (splashAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("splash_ad");
                            listener.onRenderSuccess(adBaseType, splashAd);
                            AdPlusUtils.removeAllViews(container);
                            AdPlusUtils.addChildView(container, splashAd);
                        }
                    });
                } else {
                    adCachedMap.put("splash_ad", true);
                }
            }

            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                // The container is emptied before onAdClosed, so the caller can place its own
                // content in the handler.
                AdPlusUtils.removeAllViews(container);
                listener.onAdClosed(adBaseType);
            }
        });

    }

    /**
     * Banners are never cached. Each call builds a new BannerView, replaces bannerAd with it, and
     * places it as soon as it loads.
     */
    @Override
    public void loadBannerAd(final Activity activity, final ViewGroup container, int width1, int height1, int width2, String adBaseAppKey, final String adBaseType, final String adName, final String adKey, final AdPlus.AdPlusListener listener) {
        listener.onAdStarted(adBaseType);
        bannerAd = new BannerView(activity);
        bannerAd.setAdId(adKey);
        bannerAd.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                listener.onAdFailed(adBaseType, errorCode, "onAdFailed");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(adBaseType);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(adBaseType);
                listener.onRenderSuccess(adBaseType, bannerAd);
                // Clearing first keeps a reloaded banner from stacking on an old one. The ad label
                // and a right-side close button are then added. That button empties the container
                // and reports onAdClosed to the caller's listener.
                AdPlusUtils.removeAllViews(container);
                AdPlusUtils.addChildView(container, bannerAd);
                AdPlusUtils.addAdTextView(container);
                AdPlusUtils.addAdDelViewRight(container, new AdPlus.AdPlusListener() {
                    @Override
                    public void onAdClosed(String adBaseType) {
                        AdPlusUtils.removeAllViews(container);
                        listener.onAdClosed(adBaseType);
                    }
                });
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                // A click empties the container, so the banner disappears once the user opens it.
                AdPlusUtils.removeAllViews(container);
                listener.onAdClicked(adBaseType);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdPlusUtils.removeAllViews(container);
                listener.onAdClosed(adBaseType);
            }
        });
        bannerAd.loadAd(new AdParam.Builder().build());
    }

    /**
     * Native ads are neither cached nor kept in a field. The loaded NativeAd is bound into a
     * freshly inflated NativeView and placed in the container at once.
     */
    @Override
    public void loadNativeAd(final Activity activity, final ViewGroup container, int width1, int height1, int width2, final String template, final String adBaseType, final String adName, final String adKey,
                             final AdPlus.AdPlusListener listener) {
        listener.onAdStarted(adBaseType);
        new NativeAdLoader.Builder(activity, adKey).setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(adBaseType);
                // Chooses the layout by template name: template "Large" looks up
                // ad_plus_native_template_view_huawei_large. A null or empty template, or a lookup
                // that gives no positive id, falls back to the default layout. Lowercasing with
                // Locale.US keeps the resource name the same whatever the device locale.
                int layoutId = 0;
                if (!TextUtils.isEmpty(template)) {
                    layoutId = ResourceUtils.getLayoutId(activity, "ad_plus_native_template_view_huawei_" + template.toLowerCase(Locale.US));
                }
                // Inflated without attaching, because the view joins the container only after
                // binding. Every template must have a NativeView root and the huawei_ad ids used
                // below, or the casts and lookups here fail.
                NativeView nativeView = (NativeView) LayoutInflater.from(activity).inflate(layoutId > 0 ? layoutId : R.layout.ad_plus_native_template_view_huawei, container, false);
                // Registering the title, media, source and action children tells the NativeView
                // which views belong to the ad before setNativeAd runs at the end.
                nativeView.setTitleView(nativeView.findViewById(R.id.huawei_ad_title));
                nativeView.setMediaView((MediaView) nativeView.findViewById(R.id.huawei_ad_media));
                nativeView.setAdSourceView(nativeView.findViewById(R.id.huawei_ad_source));
                nativeView.setCallToActionView(nativeView.findViewById(R.id.huawei_ad_call_to_action));

                ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
                nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                if (nativeAd.getAdSource() != null) {
                    ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
                }
                // INVISIBLE rather than GONE hides a missing source or call-to-action while
                // keeping its space in the template layout.
                nativeView.getAdSourceView().setVisibility(nativeAd.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);
                if (nativeAd.getCallToAction() != null) {
                    ((Button) nativeView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }
                nativeView.getCallToActionView().setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);

                VideoOperator video = nativeAd.getVideoOperator();
                if (video.hasVideo()) {
                    video.setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {
                        @Override
                        public void onVideoStart() {
                        }

                        @Override
                        public void onVideoPlay() {
                        }

                        @Override
                        public void onVideoEnd() {
                        }
                    });
                }

                // The template's own close view acts like the close button added below: it empties
                // the container and reports onAdClosed.
                ViewFindUtils.setOnClickListener(nativeView, R.id.huawei_ad_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdPlusUtils.removeAllViews(container);
                        listener.onAdClosed(adBaseType);
                    }
                });
                // Called only after every registered child has been filled, so the NativeView is
                // complete when it takes the ad.
                nativeView.setNativeAd(nativeAd);
                listener.onRenderSuccess(adBaseType, nativeView);
                AdPlusUtils.removeAllViews(container);
                AdPlusUtils.addChildView(container, nativeView);
                AdPlusUtils.addAdTextView(container);
                AdPlusUtils.addAdDelViewRight(container, new AdPlus.AdPlusListener() {
                    @Override
                    public void onAdClosed(String adBaseType) {
                        AdPlusUtils.removeAllViews(container);
                        listener.onAdClosed(adBaseType);
                    }
                });
            }
        }).setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                listener.onAdFailed(adBaseType, errorCode, "onAdFailed");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(adBaseType);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdPlusUtils.removeAllViews(container);
                listener.onAdClicked(adBaseType);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdPlusUtils.removeAllViews(container);
                listener.onAdClosed(adBaseType);
            }
        }).setNativeAdOptions(new NativeAdConfiguration.Builder().setChoicesPosition(2).build())
            .build().loadAd(new AdParam.Builder().build());
    }

    /**
     * An InterstitialAd shows full screen by itself, so onRenderSuccess receives null instead of a
     * view.
     */
    @Override
    public void loadInterstitialAd(final Activity activity, final boolean loadOnly, String adBaseAppKey, final String adBaseType, final String adName, final String adKey, final AdPlus.AdPlusListener listener) {
        // Cached path as in the splash: the flag is removed, then the kept ad is shown on the main
        // thread. Open, click and close events go to the listener of the earlier loadOnly call,
        // which the AdListener set during that load captured.
        if (isAdCached(activity, "interstitial_ad") && interstitialAd != null && !loadOnly) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("interstitial_ad");
                    listener.onRenderSuccess(adBaseType, null);
                    interstitialAd.show(activity);
                }
            });
            return;
        }
        listener.onAdStarted(adBaseType);
        // A fresh InterstitialAd replaces any kept one, so a pending cached interstitial is
        // dropped here.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdId(adKey);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                listener.onAdFailed(adBaseType, errorCode, "onAdFailed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(adBaseType);

                // The field is read when the load ends, so if another call has replaced it
                // meanwhile, the newer object is the one shown.
                if (interstitialAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("interstitial_ad");
                            listener.onRenderSuccess(adBaseType, null);
                            interstitialAd.show(activity);
                        }
                    });
                } else {
                    adCachedMap.put("interstitial_ad", true);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(adBaseType);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked(adBaseType);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed(adBaseType);
            }
        });
        interstitialAd.loadAd(new AdParam.Builder().build());
    }

    /**
     * Same flow as loadInterstitialAd, but with its own field and the interstitial_full_ad flag,
     * so a normal and a full interstitial can be cached at the same time.
     */
    @Override
    public void loadInterstitialFullAd(final Activity activity, final boolean loadOnly, String adBaseAppKey, final String adBaseType, final String adName, final String adKey, final AdPlus.AdPlusListener listener) {

        if (isAdCached(activity, "interstitial_full_ad") && interstitialFullAd != null && !loadOnly) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("interstitial_full_ad");
                    listener.onRenderSuccess(adBaseType, null);
                    interstitialFullAd.show(activity);
                }
            });
            return;
        }
        listener.onAdStarted(adBaseType);
        interstitialFullAd = new InterstitialAd(activity);
        interstitialFullAd.setAdId(adKey);
        interstitialFullAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                listener.onAdFailed(adBaseType, errorCode, "onAdFailed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(adBaseType);

                if (interstitialFullAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("interstitial_full_ad");
                            listener.onRenderSuccess(adBaseType, null);
                            interstitialFullAd.show(activity);
                        }
                    });
                } else {
                    adCachedMap.put("interstitial_full_ad", true);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened(adBaseType);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                listener.onAdClicked(adBaseType);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed(adBaseType);
            }
        });
        interstitialFullAd.loadAd(new AdParam.Builder().build());
    }

    /**
     * rewardType and rewardAmount come from the caller and are passed to onReward unchanged; the
     * SDK's Reward object is not read.
     */
    @Override
    public void loadRewardAd(final Activity activity, final String rewardType, final float rewardAmount, final boolean loadOnly, String adBaseAppKey, final String adBaseType, final String adName, final String adKey,
                             final AdPlus.AdPlusListener listener) {
        if (isAdCached(activity, "reward_ad") && rewardAd != null && !loadOnly) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("reward_ad");
                    listener.onRenderSuccess(adBaseType, null);
                    // The status listener is created at show time, so on this path every event
                    // goes to the current call's listener.
                    rewardAd.show(activity, new RewardAdStatusListener() {
                        @Override
                        public void onRewardAdClosed() {
                            super.onRewardAdClosed();
                            listener.onAdClosed(adBaseType);
                            // Clearing the field after the close ends reuse of this reward ad.
                            rewardAd = null;
                        }

                        @Override
                        public void onRewardAdFailedToShow(int errorCode) {
                            super.onRewardAdFailedToShow(errorCode);
                            // A show failure also reports through onAdFailed; only the message
                            // tells it apart from a load failure.
                            listener.onAdFailed(adBaseType, errorCode, "onRewardAdFailedToShow");
                        }

                        @Override
                        public void onRewardAdOpened() {
                            super.onRewardAdOpened();
                            listener.onAdOpened(adBaseType);
                        }

                        @Override
                        public void onRewarded(Reward reward) {
                            super.onRewarded(reward);
                            listener.onReward(adBaseType, rewardType, rewardAmount);
                        }
                    });
                }
            });
            return;
        }
        listener.onAdStarted(adBaseType);
        // A new RewardAd replaces any kept one before its load starts.
        rewardAd = new RewardAd(activity, adKey);
        rewardAd.loadAd(new AdParam.Builder().build(), new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                listener.onAdFailed(adBaseType, errorCode, "onRewardAdFailedToLoad");
            }

            @Override
            public void onRewardedLoaded() {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(adBaseType);

                // The same split as the other formats: show now, or with loadOnly only set
                // reward_ad, so that the next call without loadOnly shows this ad.
                if (rewardAd != null && !loadOnly) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("reward_ad");
                            listener.onRenderSuccess(adBaseType, null);
                            rewardAd.show(activity, new RewardAdStatusListener() {
                                @Override
                                public void onRewardAdClosed() {
                                    super.onRewardAdClosed();
                                    listener.onAdClosed(adBaseType);
                                    rewardAd = null;
                                }

                                @Override
                                public void onRewardAdFailedToShow(int errorCode) {
                                    super.onRewardAdFailedToShow(errorCode);
                                    listener.onAdFailed(adBaseType, errorCode, "onRewardAdFailedToShow");
                                }

                                @Override
                                public void onRewardAdOpened() {
                                    super.onRewardAdOpened();
                                    listener.onAdOpened(adBaseType);
                                }

                                @Override
                                public void onRewarded(Reward reward) {
                                    super.onRewarded(reward);
                                    listener.onReward(adBaseType, rewardType, rewardAmount);
                                }
                            });
                        }
                    });
                } else {
                    adCachedMap.put("reward_ad", true);
                }
            }
        });
    }
}
