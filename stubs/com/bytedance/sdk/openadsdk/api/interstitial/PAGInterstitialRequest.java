// Stand-in for Pangle's PAGInterstitialRequest (no options are set).
package com.bytedance.sdk.openadsdk.api.interstitial;

public class PAGInterstitialRequest {
}
