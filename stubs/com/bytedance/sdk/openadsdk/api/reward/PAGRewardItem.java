// Stand-in for Pangle's PAGRewardItem (never earned here).
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardItem {
}
