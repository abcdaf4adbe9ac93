// Stand-in for GDT's NativeExpressADView, the view of a loaded native express ad (none is loaded
// here).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    public abstract void render();
}
