// Stand-in for Pangle's PAGNativeAdData, the assets of a native ad (the placeholder's are empty).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.view.View;

public interface PAGNativeAdData {
    String getTitle();

    String getDescription();

    String getButtonText();

    PAGMediaView getMediaView();

    View getAdLogoView();
}
