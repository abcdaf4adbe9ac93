/*
 * Serves splash, banner, native and interstitial ads from the app's own ad server as the "SPECIAL"
 * backend of AdBase. Each load method reports onAdStarted, fetches one ad record for its slot key
 * through AdSpecialHttpClient, and stores it in the matching field. It then wires a listener that
 * reports opens and clicks back to the server, forwards events to the caller's listener and runs
 * the ad's action on click. View-based ads are rendered straight into the given parent, while
 * interstitials are either shown at once or kept and flagged in adCachedMap for a later show.
 * Full-screen interstitial and reward ads are not offered and always fail.
 */
package cn.drabevex.adplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.drabevex.adplus.special.AdSpecialBanner;
import cn.drabevex.adplus.special.AdSpecialHttpClient;
import cn.drabevex.adplus.special.AdSpecialInterstitial;
import cn.drabevex.adplus.special.AdSpecialNative;
import cn.drabevex.adplus.special.AdSpecialSplash;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AdBaseSPECIAL extends AdBase {

    public boolean hasInit = false;
    /**
     * These fields hold the most recently fetched ad of each kind. The open and click handlers
     * read them when they fire, not when they were wired, so a newer load changes which special id
     * they report.
     */
    public AdSpecialSplash splashAd;
    public AdSpecialBanner bannerAd;
    public AdSpecialNative nativeAd;
    public AdSpecialInterstitial interstitialAd;

    @Override
    public String adBaseType() {
        return "SPECIAL";
    }

    /**
     * A cached ad is reported only for the splash and interstitial slots. The key must be present
     * in adCachedMap (its value is not read) and the matching field must still hold an ad, so
     * after destroy() this answers false even if a flag remains. Banner and native keys always
     * give false.
     */
    @Override
    public boolean isAdCached(Context context, String adKey) {
        if (adCachedMap.containsKey(adKey)) {
            if (TextUtils.equals(adKey, "splash_ad") && splashAd != null) {
                return true;
            } else if (TextUtils.equals(adKey, "interstitial_ad") && interstitialAd != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The own-server backend needs no setup, so the callback fires synchronously before this
     * method returns.
     */
    @Override
    public void init(final Activity activity, String adChannelKey, String adType, AdPlus.AdPlusInitCallback callback) {
        callback.onInit();
    }

    /**
     * Drops the references to all four ads. The adCachedMap flags are not cleared, but isAdCached
     * still answers false because it also needs a non-null field.
     */
    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd = null;
        }
        if (bannerAd != null) {
            bannerAd = null;
        }
        if (nativeAd != null) {
            nativeAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    /**
     * Fetches the "splash_ad" record and, on success, replaces the parent's children with the ad's
     * view. The Disposable from subscribe is discarded, hence the lint suppression. Because the
     * request can outlive the activity, the result handler checks for a destroyed activity first.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadSplashAd(final Activity activity, final ViewGroup parent, final int width, final int height, boolean isList, String adId, final String adBaseType, String adKey, String adChannelKey, final AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adBaseType);
        // Success means code 0 with a non-null record. Any other code goes to onAdFailed with the
        // server's message; a transport error reaches the second consumer with the throwable's
        // message. Both failures use code -1.
        AdSpecialHttpClient.adSpecial(activity, "splash_ad").observeToEasyObject(AdSpecialSplash.class).subscribe(new Consumer<EasyObjectEvent<AdSpecialSplash>>() {
            @Override
            public void accept(EasyObjectEvent<AdSpecialSplash> eventObject) throws Throwable {
                // A destroyed activity drops the result silently, so the caller gets neither
                // onAdLoaded nor onAdFailed.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (eventObject.code == 0 && eventObject.data != null) {
                    splashAd = eventObject.data;
                    splashAd.setAdPlusListener(new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdOpened(String channel) {
                            // Each open is reported to the server with the ad's special id before
                            // the caller is told.
                            AdSpecialHttpClient.adSpecialOnOpened(activity, splashAd.getSpecialId());
                            AdPlusUtils.onAdOpened(listener, channel);
                        }

                        @Override
                        public void onAdClicked(String channel) {
                            // The ad is removed from the parent before anything else, so a click
                            // also ends the splash display.
                            AdPlusUtils.removeAllViews(parent);
                            AdSpecialHttpClient.adSpecialOnClicked(activity, splashAd.getSpecialId());
                            AdPlusUtils.onAdClicked(listener, channel);

                            // Only "action" ads are gated: if their action cannot jump to another
                            // app, the click is still reported but nothing is launched. Every
                            // other type goes straight to startAction with the ad's fields.
                            if (TextUtils.equals(splashAd.getType(), "action") && !EasyTypeAction.checkActionCanJumpApp(activity, splashAd.getAction())) {
                                return;
                            }
                            EasyTypeAction.startAction(activity, splashAd.getSpecialName(), splashAd.getType(), splashAd.getAction(), splashAd.getArgs(), splashAd.getAppid(), splashAd.getGhid());
                        }

                        @Override
                        public void onAdClosed(String channel) {
                            AdPlusUtils.removeAllViews(parent);
                            AdPlusUtils.onAdClosed(listener, channel);
                        }
                    });
                    // On success the callbacks come in this order: onAdLoaded, then
                    // onRenderSuccess with the view, then the view is attached to the parent.
                    AdPlusUtils.onAdLoaded(listener, adBaseType);
                    if (splashAd != null) {
                        // Removing the flag marks the splash as consumed, so isAdCached no longer
                        // reports it.
                        adCachedMap.remove("splash_ad");
                        AdPlusUtils.onRenderSuccess(listener, adBaseType, splashAd.getView(activity));

                        // Clearing the parent first leaves only one ad view in it when a load is
                        // repeated into the same container.
                        AdPlusUtils.removeAllViews(parent);
                        AdPlusUtils.addChildView(parent, splashAd.getView(activity));
                    } else {
                        adCachedMap.put("splash_ad", true);
                    }
                } else {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, eventObject.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Network or parse errors arrive here with the same code -1 as a rejected server
                // response, so callers cannot tell the two apart by code.
                AdPlusUtils.onAdFailed(listener, adBaseType, -1, throwable.getMessage());
            }
        });
    }

    /**
     * Fetches the "banner_ad" record and renders it into the parent with a close control on the
     * right. It follows the same success, failure and destroyed-activity rules as the splash load.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadBannerAd(final Activity activity, final ViewGroup parent, final int width, final int height, int closeIconResId, String adId, final String adBaseType, String adKey, String adChannelKey, final AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adBaseType);
        AdSpecialHttpClient.adSpecial(activity, "banner_ad").observeToEasyObject(AdSpecialBanner.class).subscribe(new Consumer<EasyObjectEvent<AdSpecialBanner>>() {
            @Override
            public void accept(EasyObjectEvent<AdSpecialBanner> eventObject) throws Throwable {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (eventObject.code == 0 && eventObject.data != null) {
                    bannerAd = eventObject.data;
                    bannerAd.setAdPlusListener(new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdOpened(String channel) {
                            AdSpecialHttpClient.adSpecialOnOpened(activity, bannerAd.getSpecialId());
                            AdPlusUtils.onAdOpened(listener, channel);
                        }

                        @Override
                        public void onAdClicked(String channel) {
                            AdPlusUtils.removeAllViews(parent);
                            AdSpecialHttpClient.adSpecialOnClicked(activity, bannerAd.getSpecialId());
                            AdPlusUtils.onAdClicked(listener, channel);

                            if (TextUtils.equals(bannerAd.getType(), "action") && !EasyTypeAction.checkActionCanJumpApp(activity, bannerAd.getAction())) {
                                return;
                            }
                            EasyTypeAction.startAction(activity, bannerAd.getSpecialName(), bannerAd.getType(), bannerAd.getAction(), bannerAd.getArgs(), bannerAd.getAppid(), bannerAd.getGhid());
                        }

                        @Override
                        public void onAdClosed(String channel) {
                            AdPlusUtils.removeAllViews(parent);
                            AdPlusUtils.onAdClosed(listener, channel);
                        }
                    });
                    AdPlusUtils.onAdLoaded(listener, adBaseType);
                    // This class never sets a banner flag, so the remove only ensures no
                    // "banner_ad" entry remains after a render.
                    adCachedMap.remove("banner_ad");
                    AdPlusUtils.onRenderSuccess(listener, adBaseType, bannerAd.getView(activity));

                    AdPlusUtils.removeAllViews(parent);
                    AdPlusUtils.addChildView(parent, bannerAd.getView(activity));
                    // The close control is attached after the ad view. Tapping it empties the
                    // parent and reports onAdClosed, the same as the ad's own close event.
                    AdPlusUtils.addAdDelViewRight(parent, new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdClosed(String channel) {
                            AdPlusUtils.removeAllViews(parent);
                            AdPlusUtils.onAdClosed(listener, channel);
                        }
                    });
                } else {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, eventObject.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                AdPlusUtils.onAdFailed(listener, adBaseType, -1, throwable.getMessage());
            }
        });
    }

    /**
     * Mirrors the banner flow with the "native_ad" key and an AdSpecialNative record, which is
     * rendered as a plain view through getView and also gets the right-side close control.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadNativeAd(final Activity activity, final ViewGroup parent, final int width, final int height, int closeIconResId, String adId, final String adBaseType, String adKey, String adChannelKey, final AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adBaseType);
        AdSpecialHttpClient.adSpecial(activity, "native_ad").observeToEasyObject(AdSpecialNative.class).subscribe(new Consumer<EasyObjectEvent<AdSpecialNative>>() {
            @Override
            public void accept(EasyObjectEvent<AdSpecialNative> eventObject) throws Throwable {
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                if (eventObject.code == 0 && eventObject.data != null) {
                    nativeAd = eventObject.data;
                    nativeAd.setAdPlusListener(new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdOpened(String channel) {
                            AdSpecialHttpClient.adSpecialOnOpened(activity, nativeAd.getSpecialId());
                            AdPlusUtils.onAdOpened(listener, channel);
                        }

                        @Override
                        public void onAdClicked(String channel) {
                            AdPlusUtils.removeAllViews(parent);
                            AdSpecialHttpClient.adSpecialOnClicked(activity, nativeAd.getSpecialId());
                            AdPlusUtils.onAdClicked(listener, channel);

                            if (TextUtils.equals(nativeAd.getType(), "action") && !EasyTypeAction.checkActionCanJumpApp(activity, nativeAd.getAction())) {
                                return;
                            }
                            EasyTypeAction.startAction(activity, nativeAd.getSpecialName(), nativeAd.getType(), nativeAd.getAction(), nativeAd.getArgs(), nativeAd.getAppid(), nativeAd.getGhid());
                        }

                        @Override
                        public void onAdClosed(String channel) {
                            AdPlusUtils.removeAllViews(parent);
                            AdPlusUtils.onAdClosed(listener, channel);
                        }
                    });
                    AdPlusUtils.onAdLoaded(listener, adBaseType);
                    adCachedMap.remove("native_ad");
                    AdPlusUtils.onRenderSuccess(listener, adBaseType, nativeAd.getView(activity));

                    AdPlusUtils.removeAllViews(parent);
                    AdPlusUtils.addChildView(parent, nativeAd.getView(activity));
                    AdPlusUtils.addAdDelViewRight(parent, new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdClosed(String channel) {
                            AdPlusUtils.removeAllViews(parent);
                            AdPlusUtils.onAdClosed(listener, channel);
                        }
                    });
                } else {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, eventObject.message);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                AdPlusUtils.onAdFailed(listener, adBaseType, -1, throwable.getMessage());
            }
        });
    }

    /**
     * There are two paths. An interstitial already fetched with loadOnly true and flagged in
     * adCachedMap is shown without a request; otherwise a fresh record is fetched and either shown
     * at once or, when loadOnly is true, stored and flagged. For example, a call with loadOnly
     * true stores the ad and puts "interstitial_ad". A following call with loadOnly false finds
     * the flag, clears it and shows the stored ad, and a third call fetches again.
     */
    @SuppressLint("CheckResult")
    @Override
    public void loadInterstitialAd(final Activity activity, final boolean loadOnly, String adId, final String adBaseType, String adKey, String adChannelKey, final AdPlus.AdPlusListener listener) {
        // A loadOnly call never shows an ad, even when one is cached; it falls through and
        // replaces the stored ad with a new fetch.
        if (isAdCached(activity, "interstitial_ad") && interstitialAd != null && !loadOnly) {
            // The cached show is posted through RxJava to the main thread, so it runs after this
            // method returns. onAdStarted and onAdLoaded are not sent on this path.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    // The flag is cleared before showing, so each stored interstitial is shown
                    // once from the cache. onRenderSuccess gets null because there is no parent
                    // view here to render into.
                    adCachedMap.remove("interstitial_ad");
                    AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                    interstitialAd.showAd(activity);
                }
            });
        } else {
            // onAdStarted is sent only when a fetch is made, not when a cached interstitial is
            // shown.
            AdPlusUtils.onAdStarted(listener, adBaseType);
            AdSpecialHttpClient.adSpecial(activity, "interstitial_ad").observeToEasyObject(AdSpecialInterstitial.class).subscribe(new Consumer<EasyObjectEvent<AdSpecialInterstitial>>() {
                @Override
                public void accept(EasyObjectEvent<AdSpecialInterstitial> eventObject) throws Throwable {
                    if (ActivityUtils.isDestroyed(activity)) {
                        return;
                    }
                    if (eventObject.code == 0 && eventObject.data != null) {
                        interstitialAd = eventObject.data;
                        interstitialAd.setAdPlusListener(new AdPlus.AdPlusListener() {
                            @Override
                            public void onAdOpened(String channel) {
                                AdSpecialHttpClient.adSpecialOnOpened(activity, interstitialAd.getSpecialId());
                                AdPlusUtils.onAdOpened(listener, channel);
                            }

                            @Override
                            public void onAdClicked(String channel) {
                                AdSpecialHttpClient.adSpecialOnClicked(activity, interstitialAd.getSpecialId());
                                AdPlusUtils.onAdClicked(listener, channel);

                                if (TextUtils.equals(interstitialAd.getType(), "action") && !EasyTypeAction.checkActionCanJumpApp(activity, interstitialAd.getAction())) {
                                    return;
                                }
                                EasyTypeAction.startAction(activity, interstitialAd.getSpecialName(), interstitialAd.getType(), interstitialAd.getAction(), interstitialAd.getArgs(), interstitialAd.getAppid(), interstitialAd.getGhid());
                            }

                            @Override
                            public void onAdClosed(String channel) {
                                AdPlusUtils.onAdClosed(listener, channel);
                            }
                        });
                        AdPlusUtils.onAdLoaded(listener, adBaseType);
                        // interstitialAd was just set from non-null data, so the choice rests on
                        // loadOnly: show the ad now, or flag "interstitial_ad" for the cached path
                        // above.
                        if (interstitialAd != null && !loadOnly) {
                            adCachedMap.remove("interstitial_ad");
                            AdPlusUtils.onRenderSuccess(listener, adBaseType, null);
                            interstitialAd.showAd(activity);
                        } else {
                            adCachedMap.put("interstitial_ad", true);
                        }
                    } else {
                        AdPlusUtils.onAdFailed(listener, adBaseType, -1, eventObject.message);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    AdPlusUtils.onAdFailed(listener, adBaseType, -1, throwable.getMessage());
                }
            });
        }
    }


    /**
     * Not offered by this backend. Each call reports onAdStarted and then onAdFailed with code -1,
     * without making any request.
     */
    @Override
    public void loadInterstitialFullAd(Activity activity, boolean loadOnly, String adId, String adBaseType, String adKey, String adChannelKey, AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adBaseType);
        AdPlusUtils.onAdFailed(listener, adBaseType, -1, "interstitialFullAd ad is disable");
    }

    /**
     * Reward ads likewise fail at once, so no reward is granted or reported from this backend.
     */
    @Override
    public void loadRewardAd(Activity activity, String adId, float rewardAmount, boolean rewardFeedAd, String rewardType, String adBaseType, String adKey, String adChannelKey, AdPlus.AdPlusListener listener) {
        AdPlusUtils.onAdStarted(listener, adBaseType);
        AdPlusUtils.onAdFailed(listener, adBaseType, -1, "rewardAd ad is disable");
    }

    /**
     * The backend holds no lifecycle work, so pause and resume do nothing.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

}
