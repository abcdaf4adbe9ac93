// Stand-in for HUAWEI Ads Kit's BannerView: loading puts a blank placeholder of the banner size
// (stubads.PlaceholderAd) in the view and reports it through its AdListener.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

import stubads.PlaceholderAd;

public class BannerView extends FrameLayout {
    private BannerAdSize bannerAdSize = BannerAdSize.BANNER_SIZE_360_57;
    private AdListener adListener = new AdListener();

    public BannerView(Context context) {
        super(context);
    }

    // The unit only matters to an ad server; none is reached here.
    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        // Every load succeeds with a blank placeholder, whatever the ad id; onAdFailed is never
        // called, though the SDK's banner can fail to load.
        PlaceholderAd.deliver(() -> {
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), bannerAdSize.getWidth(), bannerAdSize.getHeight(), new PlaceholderAd.Events() {
                @Override
                public void clicked() {
                    adListener.onAdClicked();
                }
            }));
            adListener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
