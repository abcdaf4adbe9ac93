// Stand-in for GDT's SplashAD: fetching answers with a placeholder splash ad (stubads.PlaceholderAd),
// which showAd puts in the container; it is dismissed when its countdown is over.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import stubads.PlaceholderAd;

public class SplashAD {
    private final Context context;
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // The placeholder does not expire.
    public void fetchAdOnly() {
        PlaceholderAd.deliver(() -> listener.onADLoaded(Long.MAX_VALUE));
    }

    public void showAd(ViewGroup container) {
        container.addView(PlaceholderAd.splash(context, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                listener.onADPresent();
                listener.onADExposure();
            }

            @Override
            public void clicked() {
                listener.onADClicked();
            }

            @Override
            public void ended() {
                listener.onADDismissed();
            }
        }));
    }
}
