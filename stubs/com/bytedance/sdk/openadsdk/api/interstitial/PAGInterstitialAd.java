// Stand-in for Pangle's PAGInterstitialAd: the load fails with a network error, so no ad object is ever
// handed out.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGInterstitialAd {

    public static void loadAd(String adUnitId, PAGInterstitialRequest request, PAGInterstitialAdLoadListener listener) {
        PAGErrorModel.post(() -> listener.onError(PAGErrorModel.NETWORK_ERROR, PAGErrorModel.NETWORK_ERROR_MESSAGE));
    }

    public abstract void setAdInteractionListener(PAGInterstitialAdInteractionCallback callback);

    public abstract void show(Activity activity);
}
