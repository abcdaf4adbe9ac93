// Stand-in for HUAWEI Ads Kit's BannerView: an empty view whose load fails with a network error.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends FrameLayout {
    private AdListener adListener;

    public BannerView(Context context) {
        super(context);
    }

    // Unit and size only matter to an ad that is served; none is here.
    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        final AdListener listener = adListener;
        if (listener != null) {
            AdParam.failLater(() -> listener.onAdFailed(AdParam.ErrorCode.NETWORK_ERROR));
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
