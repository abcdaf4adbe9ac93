// Stand-in for Google Mobile Ads' AdView (a banner): loading puts a blank placeholder of the ad
// size (stubads.PlaceholderAd) in the view and reports it through its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import stubads.PlaceholderAd;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // The unit only matters to an ad server; none is reached here.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // A load never fails here, so onAdFailedToLoad is never called, unlike Google's AdView.
        PlaceholderAd.deliver(() -> {
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), adSize.width, adSize.height, new PlaceholderAd.Events() {
                @Override
                public void clicked() {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            }));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Pause and resume do nothing here, while Google's AdView pauses and resumes its ad's extra
     * processing.
     */
    public void pause() {
    }

    public void resume() {
    }
}
