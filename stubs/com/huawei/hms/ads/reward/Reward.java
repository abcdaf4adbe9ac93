// Stand-in for HUAWEI Ads Kit's Reward (no reward name or amount is read).
package com.huawei.hms.ads.reward;

public interface Reward {
}
