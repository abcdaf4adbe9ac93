// Stand-in for Google Mobile Ads' LoadAdError. Every load here ends with networkError(), posted
// to the main thread as the SDK delivers its callbacks.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error of a load that cannot reach the ad server. */
    public static LoadAdError networkError() {
        return new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR, "Network Error", MobileAds.ERROR_DOMAIN);
    }

    /** Runs the failure on the main thread after the load call has returned. */
    public static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
