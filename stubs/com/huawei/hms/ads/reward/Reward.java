// Stand-in for HUAWEI Ads Kit's Reward (never granted here).
package com.huawei.hms.ads.reward;

public interface Reward {
}
