// Stand-in for GDT's UnifiedInterstitialAD: both loads fail with a network error, so nothing is
// ever shown.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    public void loadAD() {
        AdError.post(() -> listener.onNoAD(AdError.networkError()));
    }

    public void loadFullScreenAD() {
        AdError.post(() -> listener.onNoAD(AdError.networkError()));
    }

    // Only a received ad can be shown, and none is received here.
    public void show(Activity activity) {
    }

    public void showFullScreenAD(Activity activity) {
    }
}
