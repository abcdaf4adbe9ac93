/*
 * Base activity that shows ads when the user navigates or the app returns from the background.
 * Google-channel builds use full-screen interstitials: one is preloaded when the app goes to the
 * background or when a child is opened with REQUEST_FOR_RESULT_INTERSTITIAL_AD, and it is shown on
 * the next return if cached. Other builds show an interstitial after data init and after that
 * request returns, plus a splash dialog on each return to the front. The startActivity flag marks
 * departures caused by the activity's own navigation or an ad click, so onStop skips the
 * background preload for them.
 */
package cn.drabevex.adplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyApplicationManager;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.umeng.ChannelUtils;

public class AdPlusInterstitialActivity extends EasyActivity {

    /**
     * Request code that ties a child activity's return to an ad. Any other code opens the child
     * with no ad logic.
     */
    public static final int REQUEST_FOR_RESULT_INTERSTITIAL_AD = 20091;
    protected AdPlus adPlus;
    /**
     * Both default to true and can be turned off by intent extras of the same names. When
     * adIntervalCheck is false, the time checks in the lifecycle and result paths are skipped.
     */
    protected boolean showInterstitialAd = true;
    protected boolean adIntervalCheck = true;
    /**
     * True while the activity is being left for its own navigation or an ad click; onStart and
     * onActivityResult clear it.
     */
    protected boolean startActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adPlus = new AdPlus();
        showInterstitialAd = BundleUtils.getExtra(getIntent(), "showInterstitialAd", true);
        adIntervalCheck = BundleUtils.getExtra(getIntent(), "adIntervalCheck", true);
    }

    /**
     * Non-Google builds only. Shows a fresh interstitial when the extra allows it and
     * adMillisCheck passes, whatever adIntervalCheck says. An ad click sets startActivity, so the
     * stop it causes counts as own navigation.
     */
    public void showInterstitialAd() {
        if (!ChannelUtils.isChannelGoogle(activity)) {
            if (showInterstitialAd && AdPlusUtils.adMillisCheck(activity)) {
                if (!showInterstitialAd) {
                    return;
                }
                adPlus.loadInterstitialAd(activity, false, "", new AdPlus.AdPlusListener() {
                    @Override
                    public void onAdClicked(String channel) {
                        startActivity = true;
                    }
                });
            }
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        showInterstitialAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startActivity = false;

        // Nothing runs unless EasyApplicationManager reports a back-to-front transition of the
        // app.
        if (!EasyApplicationManager.get().isAppBackToFront()) {
            return;
        }

        if (ChannelUtils.isChannelGoogle(activity)) {
            // The Google path only shows a full ad that was already preloaded and never fetches
            // one here.
            if (!adPlus.isAdCached(activity, "interstitial_full_ad")) {
                return;
            }
            adPlus.loadInterstitialFullAd(activity, false, "", new AdPlus.AdPlusListener() {
                @Override
                public void onAdClicked(String channel) {
                    startActivity = true;
                }
            });
        } else {
            if (adIntervalCheck && !AdPlusUtils.adMillisCheck(activity)) {
                return;
            }
            // The dialog hands its layout to the splash load, and the dialog is dismissed when the
            // ad closes.
            AdPlusSplashDialogFragment.newInstance().setSplashAdListener(new AdPlusSplashDialogFragment.SplashAdListener() {
                @Override
                public void setSplashAd(AdPlusSplashDialogFragment adPlusSplashDialogFragment, ViewGroup adAdplusAdLayout) {
                    adPlus.loadSplashAd(activity, adAdplusAdLayout, -1, -1, false, "", new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdClicked(String channel) {
                            startActivity = true;
                        }

                        @Override
                        public void onAdClosed(String channel) {
                            AdPlusSplashDialogFragment.dismissCurrent(activity);
                        }
                    });
                }
            }).show(activity);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (startActivity) {
            return;
        }
        // Preloading runs only when the app moves front to back and the departure was not the
        // activity's own navigation. loadOnly true with a null listener fetches the ad silently.
        if (!EasyApplicationManager.get().isAppFrontToBack()) {
            return;
        }
        if (ChannelUtils.isChannelGoogle(activity)) {
            if (adIntervalCheck && !AdPlusUtils.adIntervalCheck(activity)) {
                return;
            }
            adPlus.loadInterstitialFullAd(activity, true, "", null);

        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Any plain navigation marks the departure as the activity's own, so onStop skips the
        // preload.
        startActivity = true;

        super.startActivity(intent);
    }

    public void startActivityForResult(final Intent intent) {
        startActivityForResult(intent, REQUEST_FOR_RESULT_INTERSTITIAL_AD);
    }

    @Override
    public void startActivityForResult(Intent intent, int code) {
        super.startActivityForResult(intent, code);
        startActivity = true;

        // An adIntervalCheck extra on the outgoing intent overrides this activity's setting from
        // then on, not just for this request.
        if (BundleUtils.hasExtra(intent, "adIntervalCheck")) {
            adIntervalCheck = BundleUtils.getExtra(intent, "adIntervalCheck", true);
        }
        // Google builds preload a full ad while the child is open, so onActivityResult can show
        // it.
        if (code == REQUEST_FOR_RESULT_INTERSTITIAL_AD) {
            if (ChannelUtils.isChannelGoogle(activity)) {
                if (adIntervalCheck && !AdPlusUtils.adIntervalCheck(activity)) {
                    return;
                }
                adPlus.loadInterstitialFullAd(activity, true, "", null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startActivity = false;

        // On return from that request, Google builds show the preloaded full ad if it is cached.
        // Other builds load and show a new interstitial, subject to adMillisCheck unless
        // adIntervalCheck is off.
        if (requestCode == REQUEST_FOR_RESULT_INTERSTITIAL_AD) {
            if (ChannelUtils.isChannelGoogle(activity)) {
                if (adPlus.isAdCached(activity, "interstitial_full_ad")) {
                    adPlus.loadInterstitialFullAd(activity, false, "", new AdPlus.AdPlusListener() {
                        @Override
                        public void onAdClicked(String channel) {
                            startActivity = true;
                        }
                    });
                }
            } else {
                if (adIntervalCheck && !AdPlusUtils.adMillisCheck(activity)) {
                    return;
                }
                adPlus.loadInterstitialAd(activity, false, "", new AdPlus.AdPlusListener() {
                    @Override
                    public void onAdClicked(String channel) {
                        startActivity = true;
                    }
                });
            }
        }
    }
}
