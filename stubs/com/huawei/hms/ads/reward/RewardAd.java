// Stand-in for HUAWEI Ads Kit's RewardAd: the load fails with a network error, so no video plays
// and no reward is ever given.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;

public class RewardAd {

    public RewardAd(Context context, String adId) {
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        AdParam.failLater(() -> listener.onRewardAdFailedToLoad(AdParam.ErrorCode.NETWORK_ERROR));
    }

    // Only a loaded ad can be shown, and none loads here.
    public void show(Activity activity, RewardAdStatusListener listener) {
    }
}
