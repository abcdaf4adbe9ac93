// Stand-in for Pangle's PAGRewardedRequest (no options are set).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardedRequest {
}
