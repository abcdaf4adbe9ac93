// Stand-in for Google Mobile Ads' RewardedAd: a load fails with a network error, so no ad is ever
// shown and no reward is ever earned.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        LoadAdError.post(() -> callback.onAdFailedToLoad(LoadAdError.networkError()));
    }

    public abstract void setServerSideVerificationOptions(ServerSideVerificationOptions options);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);
}
