// Stand-in for HUAWEI Ads Kit's SplashView: an empty view whose load fails with a network error.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends FrameLayout {

    public static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }

    public SplashView(Context context) {
        super(context);
    }

    // Slogan, logo, audio focus and display events belong to a shown ad; none is shown here.
    public void setSloganResId(int resId) {
    }

    public void setLogo(View logo) {
    }

    public void setAudioFocusType(int audioFocusType) {
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
    }

    public void load(String adId, int orientation, AdParam adParam, SplashAdLoadListener listener) {
        AdParam.failLater(() -> listener.onAdFailedToLoad(AdParam.ErrorCode.NETWORK_ERROR));
    }
}
