// Stand-in for Pangle's PAGRewardedAd: a load answers with a full-screen placeholder video
// (stubads.PlaceholderAd); the reward is earned only when it has played to its end.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;

import stubads.PlaceholderAd;

public class PAGRewardedAd {
    private PAGRewardedAdInteractionListener listener;

    /**
     * The ad unit id and request are ignored here and a load never fails, unlike Pangle's, which
     * can call onError.
     */
    public static void loadAd(String adUnitId, PAGRewardedRequest request, PAGRewardedAdLoadListener listener) {
        PlaceholderAd.deliver(() -> listener.onAdLoaded(new PAGRewardedAd()));
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        PlaceholderAd.showFullScreen(activity, true, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                listener.onAdShowed();
            }

            @Override
            public void clicked() {
                listener.onAdClicked();
            }

            @Override
            public void ended() {
                listener.onUserEarnedReward(new PAGRewardItem() {
                });
            }

            @Override
            public void closed() {
                listener.onAdDismissed();
            }
        });
    }
}
