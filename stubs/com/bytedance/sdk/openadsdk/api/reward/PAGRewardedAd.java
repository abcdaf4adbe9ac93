// Stand-in for Pangle's PAGRewardedAd: the load fails with a network error, so no video plays and
// no reward is ever earned.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGRewardedAd {

    public static void loadAd(String adUnitId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PAGErrorModel.post(() -> listener.onError(PAGErrorModel.NETWORK_ERROR, PAGErrorModel.NETWORK_ERROR_MESSAGE));
    }

    public abstract void setAdInteractionListener(PAGRewardedAdInteractionListener listener);

    public abstract void show(Activity activity);
}
