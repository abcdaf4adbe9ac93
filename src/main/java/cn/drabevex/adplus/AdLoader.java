/*
 * Thin wrapper over one AdPlus per loader. load and loadNativeAd start the request, and
 * adPlusListener turns each AdPlus callback into the matching AdLoaderListener call, with the ad
 * base type as its first argument. The setters only change flags that load reads at call time, so
 * they take effect only when set before load.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.view.View;

/**
 * Loads a reward ad or a native ad through AdPlus and reports to an AdLoaderListener. A reward ad
 * is only loaded and kept (not shown) while showAd is off or preload is on; a native ad's view is
 * handed to onAdLoaded rather than placed anywhere.
 */
public class AdLoader {

    /**
     * Every method has an empty default, so a caller overrides only the events it needs.
     */
    public interface AdLoaderListener {
        default void onAdRequest(String type) {
        }

        default void onAdLoaded(String type, View view) {
        }

        default void onAdShow(String type) {
        }

        default void onAdProgress(String type, String shown, float progress) {
        }

        default void onAdClick(String type) {
        }

        default void onAdReward(String type, String adExtCode, float adExtNumber) {
        }

        default void onAdComplete(String type) {
        }

        default void onAdSkip(String type) {
        }

        default void onAdClose(String type) {
        }

        default void onAdFinish(String type) {
        }

        default void onAdError(String type, int errorCode, String errorMessage) {
        }
    }

    /**
     * Created with the loader and used for every request it makes.
     */
    protected AdPlus adPlus = new AdPlus();
    protected boolean showAd = true;
    protected boolean preload = false;

    public AdLoader setShowAd(boolean showAd) {
        this.showAd = showAd;
        return this;
    }

    /**
     * Another name for setShowAd.
     */
    public AdLoader setAutoShow(boolean autoShow) {
        return setShowAd(autoShow);
    }

    public AdLoader setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }

    public void load(Activity activity, boolean cacheOnly, String rewardType, float rewardAmount, String template, AdLoaderListener listener) {
        // The flag AdPlus gets is true when any of the three asks for no show. With the defaults
        // (showAd true, preload false) and cacheOnly false it is false; setPreload(true) alone
        // makes it true.
        adPlus.loadRewardAd(activity, rewardType, rewardAmount, cacheOnly || preload || !showAd, template, adPlusListener(listener));
    }

    public void loadNativeAd(Activity activity, String adSpace, String adCode, String adSource, String adExtra, AdLoaderListener listener) {
        // The four AdPlus arguments before adSpace are null and -1; the space, code, source and
        // extra pass through unchanged.
        adPlus.loadNativeAd(activity, null, -1, -1, -1, adSpace, adCode, adSource, adExtra, adPlusListener(listener));
    }

    /**
     * listener is called without a null check, so callers must pass one. onAdStarted maps to
     * onAdRequest, onRenderSuccess to onAdLoaded and onAdOpened to onAdShow; the rest go to
     * like-named methods.
     */
    protected AdPlus.AdPlusListener adPlusListener(final AdLoaderListener listener) {
        return new AdPlus.AdPlusListener() {
            @Override
            public void onAdStarted(String adBaseType) {
                listener.onAdRequest(adBaseType);
            }

            @Override
            public void onAdFailed(String adBaseType, int code, String message) {
                listener.onAdError(adBaseType, code, message);
            }

            @Override
            public void onRenderSuccess(String adBaseType, View view) {
                listener.onAdLoaded(adBaseType, view);
            }

            @Override
            public void onAdOpened(String adBaseType) {
                listener.onAdShow(adBaseType);
            }

            @Override
            public void onAdClicked(String adBaseType) {
                listener.onAdClick(adBaseType);
            }

            @Override
            public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                listener.onAdReward(adBaseType, rewardType, rewardAmount);
            }

            @Override
            public void onAdClosed(String adBaseType) {
                listener.onAdClose(adBaseType);
            }
        };
    }
}
