// Stand-in for Google Mobile Ads' AppOpenAd: a load answers with a full-screen placeholder ad
// (stubads.PlaceholderAd) that shows, can be clicked and closed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import stubads.PlaceholderAd;

public class AppOpenAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }

    /**
     * The ad unit id and request are ignored, and onAdFailedToLoad is never called. In the SDK, a
     * load can fail.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        PlaceholderAd.deliver(() -> callback.onAdLoaded(new AppOpenAd()));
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
