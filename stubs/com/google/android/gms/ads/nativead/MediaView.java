// Stand-in for Google Mobile Ads' MediaView: the place of a native ad's image or video, inflated
// from the app's template; blank here, as the placeholder ad has no media.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
