// Stand-in for Pangle's PAGBannerAd: a load answers with a blank placeholder view of the requested
// size (stubads.PlaceholderAd), made in the context given to PAGSdk.init.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

import stubads.PlaceholderAd;

public class PAGBannerAd {
    private final View view;
    private PAGBannerAdInteractionListener listener;

    private PAGBannerAd(PAGBannerSize size) {
        view = PlaceholderAd.view(PAGSdk.getContext(), size.getWidth(), size.getHeight(), new PlaceholderAd.Events() {
            @Override
            public void shown() {
                if (listener != null) {
                    listener.onAdShowed();
                }
            }

            @Override
            public void clicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }

    /**
     * The ad unit id is ignored here and a load never fails, unlike Pangle's, which loads from its
     * server.
     */
    public static void loadAd(String adUnitId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PlaceholderAd.deliver(() -> listener.onAdLoaded(new PAGBannerAd(request.size)));
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return view;
    }
}
