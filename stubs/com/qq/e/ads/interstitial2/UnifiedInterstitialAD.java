// Stand-in for GDT's UnifiedInterstitialAD: both loads answer with a full-screen placeholder ad
// (stubads.PlaceholderAd) that shows, can be clicked and closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;

import stubads.PlaceholderAd;

/**
 * Ignores the activity, posId and video option; both loads report received via PlaceholderAd, and
 * showing reports opened, then exposure.
 */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    public void loadAD() {
        PlaceholderAd.deliver(listener::onADReceive);
    }

    public void loadFullScreenAD() {
        PlaceholderAd.deliver(listener::onADReceive);
    }

    public void show(Activity activity) {
        PlaceholderAd.showFullScreen(activity, false, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                listener.onADOpened();
                listener.onADExposure();
            }

            @Override
            public void clicked() {
                listener.onADClicked();
            }

            @Override
            public void closed() {
                listener.onADClosed();
            }
        });
    }

    public void showFullScreenAD(Activity activity) {
        show(activity);
    }
}
