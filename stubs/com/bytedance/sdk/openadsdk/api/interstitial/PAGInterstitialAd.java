// Stand-in for Pangle's PAGInterstitialAd: a load answers with a full-screen placeholder ad
// (stubads.PlaceholderAd) that shows, can be clicked and closed.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import stubads.PlaceholderAd;

public class PAGInterstitialAd {
    private PAGInterstitialAdInteractionCallback callback = new PAGInterstitialAdInteractionCallback() {
    };

    /**
     * The ad unit id and request are ignored here and a load never fails, unlike Pangle's, which
     * can call onError.
     */
    public static void loadAd(String adUnitId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PlaceholderAd.deliver(() -> listener.onAdLoaded(new PAGInterstitialAd()));
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        PlaceholderAd.showFullScreen(activity, false, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                callback.onAdShowed();
            }

            @Override
            public void clicked() {
                callback.onAdClicked();
            }

            @Override
            public void closed() {
                callback.onAdDismissed();
            }
        });
    }
}
