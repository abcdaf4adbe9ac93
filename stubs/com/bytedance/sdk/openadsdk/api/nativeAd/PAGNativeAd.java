// Stand-in for Pangle's PAGNativeAd: the load fails with a network error, so no native ad is ever
// handed out.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;

import java.util.List;

public abstract class PAGNativeAd {

    public static void loadAd(String adUnitId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        PAGErrorModel.post(() -> listener.onError(PAGErrorModel.NETWORK_ERROR, PAGErrorModel.NETWORK_ERROR_MESSAGE));
    }

    public abstract PAGNativeAdData getNativeAdData();

    public abstract void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, PAGNativeAdInteractionListener listener);
}
