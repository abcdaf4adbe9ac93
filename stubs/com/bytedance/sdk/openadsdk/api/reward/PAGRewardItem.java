// Stand-in for Pangle's PAGRewardItem (no reward name or amount is read).
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardItem {
}
