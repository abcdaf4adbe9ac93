// Stand-in for CSJ's TTAdManager: its TTAdNative answers every load with CSJ's network error (-2),
// posted to the main thread as the SDK delivers its callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    static final int ERROR_NETWORK = -2;
    static final String ERROR_NETWORK_MESSAGE = "network error";

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
                post(() -> listener.onSplashLoadFail(new CSJAdError(ERROR_NETWORK, ERROR_NETWORK_MESSAGE)));
            }

            @Override
            public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                post(() -> listener.onError(ERROR_NETWORK, ERROR_NETWORK_MESSAGE));
            }

            @Override
            public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                post(() -> listener.onError(ERROR_NETWORK, ERROR_NETWORK_MESSAGE));
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                post(() -> listener.onError(ERROR_NETWORK, ERROR_NETWORK_MESSAGE));
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                post(() -> listener.onError(ERROR_NETWORK, ERROR_NETWORK_MESSAGE));
            }
        };
    }

    private static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
