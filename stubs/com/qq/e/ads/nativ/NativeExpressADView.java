// Stand-in for GDT's NativeExpressADView, the view of a loaded native express ad: rendering puts a
// blank placeholder of the ad's size (stubads.PlaceholderAd) in it.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import stubads.PlaceholderAd;

public class NativeExpressADView extends FrameLayout {
    private final ADSize adSize;
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
    }

    public void render() {
        PlaceholderAd.deliver(() -> {
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), adSize.width, adSize.height, new PlaceholderAd.Events() {
                @Override
                public void shown() {
                    listener.onADExposure(NativeExpressADView.this);
                }

                @Override
                public void clicked() {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }));
            listener.onRenderSuccess(this);
        });
    }
}
