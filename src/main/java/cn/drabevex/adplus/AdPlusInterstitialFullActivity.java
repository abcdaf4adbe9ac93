/*
 * Shows a full-screen interstitial when the app comes back to the foreground. On leaving for the
 * background, onStop builds a fresh InterstitialAd and calls show with true. On return, onStart
 * shows it without a loading view only if its ad has loaded. Both steps are skipped when autoShow
 * is false.
 */
package cn.drabevex.adplus;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyApplicationManager;

/**
 * 全屏插屏广告页面
 */
public class AdPlusInterstitialFullActivity extends EasyActivity {
    protected InterstitialAd interstitial;
    protected boolean autoShow = true;

    @Override
    protected void onStart() {
        super.onStart();
        // Every part of this check is needed: interstitial stays null until the first trip to the
        // background, and an ad that has not loaded is never shown.
        if (autoShow && EasyApplicationManager.get().isAppBackToFront() && interstitial != null && interstitial.getAd() != null && interstitial.getAd().isLoaded()) {
            interstitial.setShowLoading(false).show(this, false, "", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (autoShow && EasyApplicationManager.get().isAppFrontToBack()) {
            (interstitial = new InterstitialAd()).setShowLoading(false).show(this, true, "", null);
        }
    }
}
