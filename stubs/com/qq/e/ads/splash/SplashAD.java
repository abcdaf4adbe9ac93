// Stand-in for GDT's SplashAD: fetching fails with a network error, so nothing is ever shown.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public void fetchAdOnly() {
        AdError.post(() -> listener.onNoAD(AdError.networkError()));
    }

    // Only a fetched ad can be shown, and none is fetched here.
    public void showAd(ViewGroup container) {
    }
}
