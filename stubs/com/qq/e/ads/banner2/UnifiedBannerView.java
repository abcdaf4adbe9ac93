// Stand-in for GDT's UnifiedBannerView: an empty view whose load fails with a network error.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    // Refreshing would load again; nothing loads here.
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdError.post(() -> listener.onNoAD(AdError.networkError()));
    }
}
