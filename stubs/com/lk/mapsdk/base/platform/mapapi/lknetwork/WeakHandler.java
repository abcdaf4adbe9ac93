// Stand-in for the LK map SDK's WeakHandler: posts runnables to the main thread.
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {
    public final Handler handler = new Handler(Looper.getMainLooper());

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
