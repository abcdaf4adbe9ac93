/*
 * Each show overload goes through start, which records the activity, creates the single AdPlus on
 * first use and may open the loading dialog, then asks AdPlus for one of three ad kinds. The
 * AdPlus listener comes from adPlusListener, which closes the dialog on failure or load and
 * forwards each callback to the AdListener under its own name. isLoaded and getAd only read the
 * state that start leaves behind, so they report nothing before a show call.
 */
package cn.drabevex.adplus;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One interstitial through AdPlus: an interstitial, a splash ad into a container, or a full-screen
 * interstitial that can be loaded first and shown later. AdPlus's callbacks reach the AdListener
 * (which may be null); while loading, a loading dialog shows unless turned off or cancelable.
 */
public class InterstitialAd {

    public interface AdListener {
        default void onAdLoaded(String scene) {
        }

        default void onAdView(String scene, View view) {
        }

        default void onAdProgress(String scene, String type, float progress) {
        }

        default void onAdClick(String scene) {
        }

        default void onAdClosed(String scene) {
        }

        default void onAdReady(String scene) {
        }

        default void onAdSkip(String scene) {
        }

        default void onAdFailed(String scene, int code, String msg) {
        }
    }

    /**
     * Null until the first show call; start reuses the same instance from then on.
     */
    protected AdPlus adPlus;
    /**
     * The activity of the latest show call; isLoaded checks the cache against it.
     */
    protected Activity activity;
    /**
     * Both flags are read by start on every show call, so a change applies from the next call on.
     */
    protected boolean cancelable = true;
    protected boolean showLoading = true;

    public InterstitialAd setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public InterstitialAd setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * This ad once a full-screen interstitial was asked for, else null.
     */
    public InterstitialAd getAd() {
        // adPlus is set in start, which all three show overloads call.
        return adPlus != null ? this : null;
    }

    /**
     * True while a full-screen interstitial is loaded and not shown yet.
     */
    public boolean isLoaded() {
        // Before any show call adPlus is null, and this returns false without asking AdPlus.
        return adPlus != null && adPlus.isAdCached(activity, AdPlus.AD_STYLE_TYPE_INTERSTITIAL_FULL_AD);
    }

    public void show(Activity activity, AdListener listener) {
        start(activity).loadInterstitialAd(activity, adPlusListener(activity, listener));
    }

    public void show(Activity activity, ViewGroup adParent, AdListener listener) {
        start(activity).loadSplashAd(activity, adParent, adPlusListener(activity, listener));
    }

    /**
     * loadOnly goes to AdPlus as is; isLoaded later tells whether a full-screen ad is waiting.
     */
    public void show(Activity activity, boolean loadOnly, String adTemplateName, AdListener listener) {
        start(activity).loadInterstitialFullAd(activity, loadOnly, adTemplateName, adPlusListener(activity, listener));
    }

    protected AdPlus start(Activity activity) {
        this.activity = activity;
        if (adPlus == null) {
            adPlus = new AdPlus();
        }
        // The dialog opens before the load request, and only onAdFailed or onAdLoaded below closes
        // it.
        if (showLoading) {
            AdPlusUtils.showLoadingDialog(activity, cancelable);
        }
        return adPlus;
    }

    /**
     * The activity parameter is captured here rather than read from the field, so a later show on
     * another activity does not change whose dialog this listener closes. onAdOpened becomes
     * onAdReady and onRenderSuccess becomes onAdView; a null listener only skips the forwarding.
     */
    protected AdPlus.AdPlusListener adPlusListener(final Activity activity, final AdListener listener) {
        return new AdPlus.AdPlusListener() {
            @Override
            public void onAdFailed(String adBaseType, int code, String message) {
                AdPlusUtils.dismissLoadingDialog(activity);
                if (listener != null) {
                    listener.onAdFailed(adBaseType, code, message);
                }
            }

            @Override
            public void onAdLoaded(String adBaseType) {
                AdPlusUtils.dismissLoadingDialog(activity);
                if (listener != null) {
                    listener.onAdLoaded(adBaseType);
                }
            }

            @Override
            public void onRenderSuccess(String adBaseType, View view) {
                if (listener != null) {
                    listener.onAdView(adBaseType, view);
                }
            }

            @Override
            public void onAdOpened(String adBaseType) {
                if (listener != null) {
                    listener.onAdReady(adBaseType);
                }
            }

            @Override
            public void onAdClicked(String adBaseType) {
                if (listener != null) {
                    listener.onAdClick(adBaseType);
                }
            }

            @Override
            public void onAdClosed(String adBaseType) {
                if (listener != null) {
                    listener.onAdClosed(adBaseType);
                }
            }
        };
    }
}
