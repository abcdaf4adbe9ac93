// Stand-in for Pangle's PAGBannerAd: the load fails with a network error, so no banner is ever
// handed out.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGBannerAd {

    public static void loadAd(String adUnitId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PAGErrorModel.post(() -> listener.onError(PAGErrorModel.NETWORK_ERROR, PAGErrorModel.NETWORK_ERROR_MESSAGE));
    }

    public abstract void setAdInteractionListener(PAGBannerAdInteractionListener listener);

    public abstract View getBannerView();
}
