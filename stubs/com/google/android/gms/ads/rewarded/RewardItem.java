// Stand-in for Google Mobile Ads' RewardItem (no reward type or amount is read).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
