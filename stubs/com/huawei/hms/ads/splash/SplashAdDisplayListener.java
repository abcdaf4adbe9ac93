// Stand-in for HUAWEI Ads Kit's SplashAdDisplayListener.
package com.huawei.hms.ads.splash;

public class SplashAdDisplayListener {
    public void onAdShowed() {
    }

    public void onAdClick() {
    }
}
