// Stand-in for GDT's RewardVideoAD: the load answers with a full-screen placeholder video
// (stubads.PlaceholderAd), shown over the activity the ad was made with; the reward is given only
// when it has played to its end.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import stubads.PlaceholderAd;

public class RewardVideoAD {
    private final Context context;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Server-side verification needs GDT's server; there is none here.
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        PlaceholderAd.deliver(() -> {
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        PlaceholderAd.showFullScreen((Activity) context, true, new PlaceholderAd.Events() {
            @Override
            public void shown() {
                listener.onADShow();
                listener.onADExpose();
            }

            @Override
            public void clicked() {
                listener.onADClick();
            }

            @Override
            public void ended() {
                listener.onVideoComplete();
                listener.onReward(new HashMap<>());
            }

            @Override
            public void closed() {
                listener.onADClose();
            }
        });
    }
}
