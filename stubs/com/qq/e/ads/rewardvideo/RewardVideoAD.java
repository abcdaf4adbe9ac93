// Stand-in for GDT's RewardVideoAD: the load fails with a network error, so no video plays and no
// reward is ever given.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        AdError.post(() -> listener.onError(AdError.networkError()));
    }

    // Only a loaded video can be shown, and none loads here.
    public void showAD() {
    }
}
