// Stand-in for Google Mobile Ads' NativeAd: the placeholder native ad that AdLoader answers with. It
// has no headline, body, button text, advertiser, store or icon; a click on one of its views (see
// NativeAdView) goes to the loader's AdListener.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private final AdListener adListener;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /** Made by the AdLoader stand-in. */
    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    void clicked() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    /**
     * Empty here. In the SDK, destroy releases the ad's resources, and the ad must not be used
     * afterwards.
     */
    public void destroy() {
    }
}
