// Stand-in for Google Mobile Ads' InterstitialAd: a load answers with a full-screen placeholder ad
// (stubads.PlaceholderAd) that shows, can be clicked and closed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import stubads.PlaceholderAd;

public class InterstitialAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    /**
     * The ad unit id and request are ignored, and onAdFailedToLoad is never called. In the SDK, a
     * load can fail.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        PlaceholderAd.deliver(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        PlaceholderAd.showFullScreen(activity, false, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                callback.onAdShowedFullScreenContent();
            }

            @Override
            public void clicked() {
                callback.onAdClicked();
            }

            @Override
            public void closed() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
