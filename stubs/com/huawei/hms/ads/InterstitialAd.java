// Stand-in for HUAWEI Ads Kit's InterstitialAd: a load answers with a full-screen placeholder ad
// (stubads.PlaceholderAd) that shows, can be clicked and closed.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;

import stubads.PlaceholderAd;

public class InterstitialAd {
    private AdListener adListener = new AdListener();

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        // Every load succeeds, whatever the ad id; onAdFailed is never called, though the SDK's
        // load can fail.
        PlaceholderAd.deliver(() -> adListener.onAdLoaded());
    }

    public void show(Activity activity) {
        PlaceholderAd.showFullScreen(activity, false, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                adListener.onAdOpened();
            }

            @Override
            public void clicked() {
                adListener.onAdClicked();
            }

            @Override
            public void closed() {
                adListener.onAdClosed();
            }
        });
    }
}
