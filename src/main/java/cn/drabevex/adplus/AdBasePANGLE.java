/*
 * Adapts the Pangle (PAG) SDK to the AdBase contract, loading app-open, banner, native,
 * full-screen interstitial and rewarded ads and turning SDK callbacks into AdPlusListener events.
 * The three full-screen formats share one pattern. A loaded ad is stored in its field. With force
 * false it is shown at once on the main thread. With force true it is only flagged in adCachedMap,
 * so a later non-forced call finds it through isAdCached and shows it without a new request.
 * Banner and native ads are rendered into the caller's parent as soon as they load and are never
 * reported as cached.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGMediaView;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AdBasePANGLE extends AdBase {
    /**
     * Read only by init. Once the SDK success callback has set it, later init calls skip
     * PAGSdk.init and report ready straight away.
     */
    public boolean hasInit;

    /**
     * Each full-screen field holds the most recent loaded ad of its kind. A new load replaces it,
     * and its dismiss callback or destroy clears it.
     */
    public PAGAppOpenAd splashAd;
    /**
     * Replaced on every banner load. Only destroy clears it; dismissing the banner does not.
     */
    public PAGBannerAd bannerAd;
    public PAGRewardedAd rewardAd;
    public PAGInterstitialAd interstitialFullAd;

    /**
     * Only drops the ad references and leaves adCachedMap untouched. A leftover flag then does no
     * harm, because isAdCached also needs the field to be non-null.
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

    /**
     * Neither pause nor resume does any work for this platform.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public String adBaseType() {
        // Platform label returned to the AdPlus layer.
        return "PANGLE";
    }

    /**
     * Uses containsKey, so any stored value counts as a flag, and also requires the matching field
     * to be non-null. For example, after a forced reward load both hold, so the result is true.
     * Once the ad is shown the key is removed, so the result is false. Banner, native and unknown
     * types fall through to false.
     */
    @Override
    public boolean isAdCached(Context context, String type) {
        if (adCachedMap.containsKey(type)) {
            if (TextUtils.equals(type, "splash_ad")) {
                if (splashAd != null) {
                    return true;
                }
            } else if (TextUtils.equals(type, "interstitial_full_ad")) {
                if (interstitialFullAd != null) {
                    return true;
                }
            } else if (TextUtils.equals(type, "reward_ad")) {
                if (rewardAd != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The GDPR consent value comes from a stored preference. Exactly "1" passes 1; any other
     * stored value, or none, passes 0.
     */
    @Override
    public void init(final Activity activity, String ignore, String appId, AdPlus.AdPlusInitCallback callback) {
        // hasInit is set only in the SDK success callback, so a failed init leaves it false and
        // the next call tries PAGSdk.init again. The callback is invoked on failure too.
        if (hasInit) {
            callback.onInit();
        } else {
            // The app id is the caller's, and SDK debug logging follows AdPlusUtils.isDebugEnable
            // for this activity.
            PAGSdk.init(activity, new PAGConfig
                    .Builder()
                    .setGDPRConsent(PreferencesUtils.get(activity, "ad_plus_gdpr_can_request_ads", "").equals("1") ? 1 : 0)
                    .appId(appId)
                    .appIcon(R.mipmap.icon_launcher)
                    .debugLog(AdPlusUtils.isDebugEnable(activity))
                    .build(), new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    hasInit = true;
                    callback.onInit();
                }

                @Override
                public void fail(int errorCode, String msg) {
                    // The caller gets the same onInit signal as on success, so it cannot tell a
                    // failed init apart and carries on to load ads.
                    callback.onInit();
                }
            });
        }
    }

    /**
     * Either shows an ad cached by an earlier forced call or requests a new one. force true always
     * skips the cache and starts a fresh request.
     */
    @Override
    public void loadSplashAd(final Activity activity, final ViewGroup parent, int logo, int logoBottomPadding, boolean force, String adPlusId, String adType, String adPlatform, String adId, final AdPlus.AdPlusListener listener) {
        // This cached path never calls onAdStarted or onAdLoaded; the listener sees only
        // onRenderSuccess with a null view, then the show callbacks.
        if (isAdCached(activity, "splash_ad") && splashAd != null && !force) {
            // Observable.just moves the work onto the Android main thread. The flag is removed
            // before show, so the same ad is not reported as cached a second time.
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("splash_ad");
                    listener.onRenderSuccess(adType, null);
                    splashAd.show(activity);
                }
            });
            return;
        }
        // onAdStarted fires before the request on every non-cached path, so each started request
        // ends in onAdFailed, onAdLoaded, or silence if the activity is gone.
        listener.onAdStarted(adType);
        PAGAppOpenAd.loadAd(adId, new PAGAppOpenRequest(), new PAGAppOpenAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                listener.onAdFailed(adType, i, s);
            }

            @Override
            public void onAdLoaded(PAGAppOpenAd ad) {
                // If the activity died during the load, the ad is discarded and no listener event
                // follows. Any earlier splashAd stays as it was.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                // The interaction listener is attached before show is called, so show failures and
                // dismissals reach the AdPlusListener.
                splashAd = ad;
                splashAd.setAdInteractionListener(new PAGAppOpenAdInteractionCallback() {
                    @Override
                    public void onAdShowFailed(PAGErrorModel errorModel) {
                        super.onAdShowFailed(errorModel);
                        listener.onAdFailed(adType, errorModel.getErrorCode(), errorModel.getErrorMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        listener.onAdClicked(adType);
                    }

                    @Override
                    public void onAdShowed() {
                        super.onAdShowed();
                        listener.onAdOpened(adType);
                    }

                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        listener.onAdClosed(adType);
                        // Clearing the field makes isAdCached false for this ad from now on.
                        splashAd = null;
                    }
                });
                // onAdLoaded fires whether the ad is then shown or only cached.
                listener.onAdLoaded(adType);
                // Since splashAd was just assigned, force alone picks the branch. With force false
                // the ad is shown now. With force true the key is stored, and a later loadSplashAd
                // with force false takes the cached path at the top.
                if (splashAd != null && !force) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("splash_ad");
                            listener.onRenderSuccess(adType, null);
                            splashAd.show(activity);
                        }
                    });
                } else {
                    adCachedMap.put("splash_ad", true);
                }
            }
        });
    }

    /**
     * The request always uses the fixed 320x50 banner size.
     */
    @Override
    public void loadBannerAd(final Activity activity, final ViewGroup parent, int width, int height, int pos, String adPlusId, String adType, String adPlatform, String adId, final AdPlus.AdPlusListener listener) {
        listener.onAdStarted(adType);
        PAGBannerAd.loadAd(adId, new PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50), new PAGBannerAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                listener.onAdFailed(adType, i, s);
            }

            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                // The field and listener are set before the destroyed-activity check, so a late
                // load still replaces bannerAd even though nothing is shown.
                bannerAd = ad;
                bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        listener.onAdOpened(adType);
                    }

                    @Override
                    public void onAdClicked() {
                        // A click removes the banner from the parent before the click is reported.
                        AdPlusUtils.removeAllViews(parent);
                        listener.onAdClicked(adType);
                    }

                    @Override
                    public void onAdDismissed() {
                        AdPlusUtils.removeAllViews(parent);
                        listener.onAdClosed(adType);
                    }
                });
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                listener.onAdLoaded(adType);
                // onRenderSuccess receives the banner view before it is attached. The parent is
                // then emptied, so only this banner stays in it.
                listener.onRenderSuccess(adType, bannerAd.getBannerView());
                AdPlusUtils.removeAllViews(parent);
                AdPlusUtils.addChildView(parent, bannerAd.getBannerView());
            }
        });
    }

    /**
     * This path has no destroyed-activity check and stores no reference, so isAdCached never
     * reports native ads. onAdLoaded fires before the template view is built.
     */
    @Override
    public void loadNativeAd(final Activity activity, final ViewGroup parent, int width, int height, int pos, String adPlusId, String adType, String adPlatform, String adId, final AdPlus.AdPlusListener listener) {
        listener.onAdStarted(adType);
        PAGNativeAd.loadAd(adId, new PAGNativeRequest(), new PAGNativeAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                listener.onAdFailed(adType, i, s);
            }

            @Override
            public void onAdLoaded(PAGNativeAd ad) {
                listener.onAdLoaded(adType);
                // 处理模板视图
                View adTemplateView = LayoutInflater.from(activity).inflate(R.layout.ad_plus_native_template_view_pangle, null);
                // Title and description are copied into the inflated template. The button text
                // falls back to "Download" when the SDK gives null or empty text.
                ViewFindUtils.setText(adTemplateView, R.id.pangle_ad_title, ad.getNativeAdData().getTitle());
                ViewFindUtils.setText(adTemplateView, R.id.pangle_ad_desc, ad.getNativeAdData().getDescription());
                // 创意内容，一般是按钮显示的内容，比如下载，更多
                ViewFindUtils.setText(adTemplateView, R.id.pangle_ad_creative, TextUtils.isEmpty(ad.getNativeAdData().getButtonText()) ? "Download" : ad.getNativeAdData().getButtonText());
                // A single MATCH_PARENT params object is reused, so the media view and the logo
                // each fill their own frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // 添加广告素材内容
                FrameLayout pangleAdMedia = (FrameLayout) ViewFindUtils.findView(adTemplateView, R.id.pangle_ad_media);
                PAGMediaView pagMediaView = ad.getNativeAdData().getMediaView();
                // The media and logo frames are made visible only when the SDK supplies a view.
                // Otherwise they keep the visibility set in the layout.
                if (pagMediaView != null) {
                    pangleAdMedia.setVisibility(View.VISIBLE);
                    pangleAdMedia.addView(pagMediaView, params);
                }
                // 添加广告logo
                FrameLayout pangleAdLogo = (FrameLayout) ViewFindUtils.findView(adTemplateView, R.id.pangle_ad_logo);
                View adLogoView = ad.getNativeAdData().getAdLogoView();
                if (adLogoView != null) {
                    pangleAdLogo.setVisibility(View.VISIBLE);
                    pangleAdLogo.addView(adLogoView, params);
                }
                // 创建广告的clickableViews和creativeViews
                List<View> clickableViews = new ArrayList<>();
                // The title and the button are clickable, but only the button is registered as a
                // creative view. The dislike view is passed as the close control.
                clickableViews.add(ViewFindUtils.findView(adTemplateView, R.id.pangle_ad_title));
                clickableViews.add(ViewFindUtils.findView(adTemplateView, R.id.pangle_ad_creative));
                List<View> creativeViews = new ArrayList<>();
                creativeViews.add(ViewFindUtils.findView(adTemplateView, R.id.pangle_ad_creative));
                // Registration happens before the view is handed out, so impressions, clicks and
                // dismissals on the template reach the listener.
                ad.registerViewForInteraction((ViewGroup) adTemplateView, clickableViews, creativeViews, ViewFindUtils.findView(adTemplateView, R.id.pangle_ad_dislike), new PAGNativeAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        listener.onAdOpened(adType);
                    }

                    @Override
                    public void onAdClicked() {
                        listener.onAdClicked(adType);
                    }

                    @Override
                    public void onAdDismissed() {
                        listener.onAdClosed(adType);
                    }
                });
                // The caller gets the template before it is attached. The parent is then emptied
                // so the template replaces any earlier ad.
                listener.onRenderSuccess(adType, adTemplateView);
                AdPlusUtils.removeAllViews(parent);
                AdPlusUtils.addChildView(parent, adTemplateView);
            }
        });
    }

    /**
     * No SDK request is made; every call reports onAdStarted followed by onAdFailed with code -1.
     */
    @Override
    public void loadInterstitialAd(final Activity activity, boolean force, String adPlusId, String adType, String adPlatform, String adId, final AdPlus.AdPlusListener listener) {
        listener.onAdStarted(adType);
        listener.onAdFailed(adType, -1, "interstitial ad is disable");
    }

    /**
     * Uses the same show-or-cache flow as loadSplashAd, keyed by "interstitial_full_ad".
     */
    @Override
    public void loadInterstitialFullAd(final Activity activity, boolean force, String adPlusId, String adType, String adPlatform, String adId, final AdPlus.AdPlusListener listener) {
        // The cached ad is shown without a new request or onAdStarted, and force true bypasses it.
        if (isAdCached(activity, "interstitial_full_ad") && interstitialFullAd != null && !force) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("interstitial_full_ad");
                    listener.onRenderSuccess(adType, null);
                    interstitialFullAd.show(activity);
                }
            });
            return;
        }
        listener.onAdStarted(adType);
        PAGInterstitialAd.loadAd(adId, new PAGInterstitialRequest(), new PAGInterstitialAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                listener.onAdFailed(adType, i, s);
            }

            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {
                // A destroyed activity drops the loaded ad and sends no further listener event.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                interstitialFullAd = ad;
                interstitialFullAd.setAdInteractionListener(new PAGInterstitialAdInteractionCallback() {
                    @Override
                    public void onAdShowFailed(PAGErrorModel errorModel) {
                        super.onAdShowFailed(errorModel);
                        listener.onAdFailed(adType, errorModel.getErrorCode(), errorModel.getErrorMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        listener.onAdClicked(adType);
                    }

                    @Override
                    public void onAdShowed() {
                        super.onAdShowed();
                        listener.onAdOpened(adType);
                    }

                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        listener.onAdClosed(adType);
                        // Clearing after dismiss stops a shown interstitial from being treated as
                        // cached again.
                        interstitialFullAd = null;
                    }
                });
                listener.onAdLoaded(adType);
                // The field was just set, so force alone decides whether the ad is shown now or
                // only flagged for a later non-forced call.
                if (interstitialFullAd != null && !force) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("interstitial_full_ad");
                            listener.onRenderSuccess(adType, null);
                            interstitialFullAd.show(activity);
                        }
                    });
                } else {
                    adCachedMap.put("interstitial_full_ad", true);
                }
            }
        });
    }

    /**
     * Same show-or-cache flow, keyed by "reward_ad". The reward reported to the listener is the
     * caller's rewardName and rewardAmount, not anything read from the SDK.
     */
    @Override
    public void loadRewardAd(final Activity activity, final String rewardName, final float rewardAmount, boolean force, String adPlusId, String adType, String adPlatform, String adId, final AdPlus.AdPlusListener listener) {
        // This cached path shows the stored ad and skips onAdStarted and onAdLoaded.
        if (isAdCached(activity, "reward_ad") && rewardAd != null && !force) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Throwable {
                    adCachedMap.remove("reward_ad");
                    listener.onRenderSuccess(adType, null);
                    rewardAd.show(activity);
                }
            });
            return;
        }
        listener.onAdStarted(adType);
        PAGRewardedAd.loadAd(adId, new PAGRewardedRequest(), new PAGRewardedAdLoadListener() {
            @Override
            public void onError(int i, String s) {
                listener.onAdFailed(adType, i, s);
            }

            @Override
            public void onAdLoaded(PAGRewardedAd ad) {
                // If the activity is gone the ad is dropped, and neither onAdLoaded nor onAdFailed
                // is sent.
                if (ActivityUtils.isDestroyed(activity)) {
                    return;
                }
                rewardAd = ad;
                rewardAd.setAdInteractionListener(new PAGRewardedAdInteractionListener() {
                    @Override
                    public void onAdShowed() {
                        listener.onAdOpened(adType);
                    }

                    @Override
                    public void onAdClicked() {
                        listener.onAdClicked(adType);
                    }

                    @Override
                    public void onAdDismissed() {
                        listener.onAdClosed(adType);
                        // Clearing the field after dismiss means the next call must load again.
                        rewardAd = null;
                    }

                    @Override
                    public void onUserEarnedReward(PAGRewardItem ignore) {
                        // The PAGRewardItem is ignored, so the amount passed on is exactly the
                        // rewardAmount given to loadRewardAd.
                        listener.onReward(adType, rewardName, rewardAmount);
                    }

                    @Override
                    public void onUserEarnedRewardFail(int errorCode, String errorMsg) {
                        // A reward failure arrives after the ad has been shown and is reported
                        // through the same onAdFailed used for load errors.
                        listener.onAdFailed(adType, errorCode, errorMsg);
                    }
                });
                listener.onAdLoaded(adType);
                // With force false the ad is shown immediately. With force true it is flagged, and
                // a later loadRewardAd with force false shows it from the top branch.
                if (rewardAd != null && !force) {
                    Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Throwable {
                            adCachedMap.remove("reward_ad");
                            listener.onRenderSuccess(adType, null);
                            rewardAd.show(activity);
                        }
                    });
                } else {
                    adCachedMap.put("reward_ad", true);
                }
            }
        });
    }
}
