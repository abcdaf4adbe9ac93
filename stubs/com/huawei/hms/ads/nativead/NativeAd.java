// Stand-in for HUAWEI Ads Kit's NativeAd (never loaded here).
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoOperator;

public abstract class NativeAd {

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getTitle();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract VideoOperator getVideoOperator();
}
