// Stand-in for Pangle's PAGMediaView, the image or video of a native ad: blank here.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.widget.FrameLayout;

public class PAGMediaView extends FrameLayout {

    public PAGMediaView(Context context) {
        super(context);
    }
}
