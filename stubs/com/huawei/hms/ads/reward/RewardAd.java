// Stand-in for HUAWEI Ads Kit's RewardAd: a load answers with a full-screen placeholder video
// (stubads.PlaceholderAd); the reward is given only when it has played to its end.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;

import stubads.PlaceholderAd;

public class RewardAd {

    public RewardAd(Context context, String adId) {
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        // Every load succeeds, whatever the ad id; onRewardAdFailedToLoad is never called, though
        // the SDK's load can fail.
        PlaceholderAd.deliver(listener::onRewardedLoaded);
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        PlaceholderAd.showFullScreen(activity, true, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                listener.onRewardAdOpened();
            }

            @Override
            public void ended() {
                listener.onRewarded(new Reward() {
                });
            }

            @Override
            public void closed() {
                listener.onRewardAdClosed();
            }
        });
    }
}
