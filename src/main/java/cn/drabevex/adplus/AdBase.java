/*
 * Defines the abstract base that each ad implementation extends, with one load method per ad
 * format and an init step that reports back through an AdPlus callback. Every load method hands
 * its results to an AdPlus.AdPlusListener supplied by the caller. pause, resume and destroy do
 * nothing here, so subclasses override only the ones they need.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.view.ViewGroup;

public abstract class AdBase {

    /**
     * Each instance has its own String-to-Boolean map, and nothing in this class reads or writes
     * it.
     */
    public ArrayMap<String, Boolean> adCachedMap = new ArrayMap<>();

    public abstract String adBaseType();

    public abstract void init(Activity context, String ad, String adPlacementId, AdPlus.AdPlusInitCallback callback);

    public abstract void loadSplashAd(final Activity activity, final ViewGroup adLayout, final int splashAdWidth, final int splashAdHeight, boolean fullScreenContent, final String ad, final String adPlacementId, final String postId, final String adExtraData, final AdPlus.AdPlusListener adPlusListener);

    public abstract void loadBannerAd(final Activity activity, final ViewGroup adLayout, final int bannerAdWidth, final int bannerAdHeight, final int bannerAdInterval, final String ad, final String adPlacementId, final String postId, final String adExtraData, final AdPlus.AdPlusListener adPlusListener);

    public abstract void loadNativeAd(final Activity activity, final ViewGroup adLayout, final int nativeAdWidth, final int nativeAdHeight, final int nativeAdCount, final String ad, final String adPlacementId, final String postId, final String adExtraData, final AdPlus.AdPlusListener adPlusListener);

    public abstract void loadInterstitialAd(final Activity activity, final boolean fullScreenContent, final String ad, final String adPlacementId, final String postId, final String adExtraData, final AdPlus.AdPlusListener adPlusListener);

    public abstract void loadInterstitialFullAd(final Activity activity, final boolean fullScreenContent, final String ad, final String adPlacementId, final String postId, final String adExtraData, final AdPlus.AdPlusListener adPlusListener);

    /**
     * Unlike the other load methods, postId comes first here and openId takes the slot that postId
     * has elsewhere, so positional callers must follow this order.
     */
    public abstract void loadRewardAd(final Activity activity, final String postId, final float rewardAmount, final boolean immersiveRewardAd, final String ad, final String adPlacementId, final String openId, final String adExtraData, final AdPlus.AdPlusListener adPlusListener);

    public abstract boolean isAdCached(Context context, String scene);

    /**
     * Empty default, so a subclass need not override it.
     */
    public void pause(){

    }

    public void resume(){

    }


    public void destroy(){

    }

}
