// Stand-in for GDT's UnifiedBannerView: loading puts a blank placeholder (stubads.PlaceholderAd) in
// the view and reports it received.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import stubads.PlaceholderAd;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    // Refreshing would load again after that many seconds; 0 (the app's value) turns it off.
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        PlaceholderAd.deliver(() -> {
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), 0, 0, new PlaceholderAd.Events() {
                @Override
                public void shown() {
                    listener.onADExposure();
                }

                @Override
                public void clicked() {
                    listener.onADClicked();
                }
            }));
            listener.onADReceive();
        });
    }
}
