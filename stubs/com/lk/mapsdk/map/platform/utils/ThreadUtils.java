// Stand-in for the LK map SDK's ThreadUtils: map calls must come from the thread that set the
// SDK up (the main thread).
package com.lk.mapsdk.map.platform.utils;

import android.content.Context;
import android.os.Looper;

public class ThreadUtils {
    public static Thread thread;

    public static void init(Context context) {
        thread = Looper.getMainLooper().getThread();
    }

    public static void checkThread(String name) {
        if (thread != null && Thread.currentThread() != thread) {
            throw new IllegalStateException(name + " must be called on the thread it was created on");
        }
    }
}
