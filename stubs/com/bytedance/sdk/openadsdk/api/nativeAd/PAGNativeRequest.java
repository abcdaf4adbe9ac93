// Stand-in for Pangle's PAGNativeRequest (no options are set).
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeRequest {
}
