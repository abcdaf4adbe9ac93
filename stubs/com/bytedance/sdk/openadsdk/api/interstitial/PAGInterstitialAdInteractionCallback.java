// Stand-in for Pangle's PAGInterstitialAdInteractionCallback.
package com.bytedance.sdk.openadsdk.api.interstitial;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGInterstitialAdInteractionCallback {
    public void onAdShowed() {
    }

    public void onAdShowFailed(PAGErrorModel errorModel) {
    }

    public void onAdClicked() {
    }

    public void onAdDismissed() {
    }
}
