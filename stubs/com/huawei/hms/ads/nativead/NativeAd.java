// Stand-in for HUAWEI Ads Kit's NativeAd: the placeholder native ad that NativeAdLoader answers
// with. It has no title, source, button text, media or video; a click on one of its views (see
// NativeView) goes to the loader's AdListener.
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.VideoOperator;

public class NativeAd {
    private final AdListener adListener;

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    void clicked() {
        adListener.onAdClicked();
    }

    public String getTitle() {
        return null;
    }

    public String getAdSource() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public VideoOperator getVideoOperator() {
        return new VideoOperator() {
            @Override
            public boolean hasVideo() {
                return false;
            }

            @Override
            public void setVideoLifecycleListener(VideoLifecycleListener listener) {
            }
        };
    }
}
