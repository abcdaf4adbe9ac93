// Stand-in for HUAWEI Ads Kit's InterstitialAd: the load fails with a network error, so nothing is
// ever shown.
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        final AdListener listener = adListener;
        if (listener != null) {
            AdParam.failLater(() -> listener.onAdFailed(AdParam.ErrorCode.NETWORK_ERROR));
        }
    }

    // Only a loaded ad can be shown, and none loads here.
    public void show(Activity activity) {
    }
}
