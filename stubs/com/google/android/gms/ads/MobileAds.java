// Stand-in for Google Mobile Ads' MobileAds: initialisation completes at once (nothing to start
// here); the loads that follow answer with placeholder ads (stubads.PlaceholderAd).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Initialisation completes before initialize returns here, unlike Google's, which calls
        // back later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
