// Stand-in for HUAWEI Ads Kit's NativeAdLoader: the load fails with a network error through the
// AdListener given to the builder.
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

public class NativeAdLoader {
    private final AdListener adListener;

    private NativeAdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        if (adListener != null) {
            AdParam.failLater(() -> adListener.onAdFailed(AdParam.ErrorCode.NETWORK_ERROR));
        }
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adId) {
        }

        // No native ad is ever loaded here, so the listener for one is not kept.
        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            return this;
        }

        public Builder setAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(adListener);
        }
    }
}
