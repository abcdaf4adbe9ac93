// Stand-in for Google Mobile Ads' RewardedAd: a load answers with a full-screen placeholder video
// (stubads.PlaceholderAd); the reward is earned only when it has played to its end.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import stubads.PlaceholderAd;

public class RewardedAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };

    /**
     * The ad unit id and request are ignored, and onAdFailedToLoad is never called. In the SDK, a
     * load can fail.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        PlaceholderAd.deliver(() -> callback.onAdLoaded(new RewardedAd()));
    }

    // Server-side verification needs Google's ad server; none is reached here.
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        PlaceholderAd.showFullScreen(activity, true, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                callback.onAdShowedFullScreenContent();
            }

            @Override
            public void clicked() {
                callback.onAdClicked();
            }

            @Override
            public void ended() {
                listener.onUserEarnedReward(new RewardItem() {
                });
            }

            @Override
            public void closed() {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
