// Stand-in for Pangle's PAGAppOpenAdInteractionCallback.
package com.bytedance.sdk.openadsdk.api.open;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

public abstract class PAGAppOpenAdInteractionCallback {
    public void onAdShowed() {
    }

    public void onAdShowFailed(PAGErrorModel errorModel) {
    }

    public void onAdClicked() {
    }

    public void onAdDismissed() {
    }
}
