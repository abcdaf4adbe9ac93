// Stand-in for Pangle's PAGAppOpenAd: a load answers with a full-screen placeholder ad
// (stubads.PlaceholderAd) that shows, can be clicked and closed.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import stubads.PlaceholderAd;

public class PAGAppOpenAd {
    private PAGAppOpenAdInteractionCallback callback = new PAGAppOpenAdInteractionCallback() {
    };

    /**
     * The ad unit id and request are ignored here and a load never fails, unlike Pangle's, which
     * can call onError.
     */
    public static void loadAd(String adUnitId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        PlaceholderAd.deliver(() -> listener.onAdLoaded(new PAGAppOpenAd()));
    }

    public void setAdInteractionListener(PAGAppOpenAdInteractionCallback callback) {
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
