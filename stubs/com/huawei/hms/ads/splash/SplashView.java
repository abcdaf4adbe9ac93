// Stand-in for HUAWEI Ads Kit's SplashView: loading puts a placeholder splash ad
// (stubads.PlaceholderAd) in the view; it is dismissed when its countdown is over.
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

import stubads.PlaceholderAd;

public class SplashView extends FrameLayout {
    private SplashAdDisplayListener displayListener = new SplashAdDisplayListener();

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

    // Slogan, logo and audio focus dress a real creative; the placeholder has none.
    public void setSloganResId(int resId) {
    }

    public void setLogo(View logo) {
    }

    public void setAudioFocusType(int audioFocusType) {
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void load(String adId, int orientation, AdParam adParam, SplashAdLoadListener listener) {
        // The ad id, orientation and params are ignored and every load succeeds; onAdFailedToLoad
        // is never called, though the SDK's splash load can fail.
        PlaceholderAd.deliver(() -> {
            removeAllViews();
            addView(PlaceholderAd.splash(getContext(), new PlaceholderAd.Events() {
                @Override
                public void shown() {
                    displayListener.onAdShowed();
                }

                @Override
                public void clicked() {
                    displayListener.onAdClick();
                }

                @Override
                public void ended() {
                    listener.onAdDismissed();
                }
            }));
            listener.onAdLoaded();
        });
    }
}
