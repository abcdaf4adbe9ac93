// Stand-in for Pangle's PAGAppOpenAd: the load fails with a network error, so no ad object is ever
// handed out.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGAppOpenAd {

    public static void loadAd(String adUnitId, PAGAppOpenRequest request, PAGAppOpenAdLoadListener listener) {
        PAGErrorModel.post(() -> listener.onError(PAGErrorModel.NETWORK_ERROR, PAGErrorModel.NETWORK_ERROR_MESSAGE));
    }

    public abstract void setAdInteractionListener(PAGAppOpenAdInteractionCallback callback);

    public abstract void show(Activity activity);
}
