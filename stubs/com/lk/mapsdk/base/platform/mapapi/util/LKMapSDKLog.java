// Stand-in for the LK map SDK's log helper: d() only while logging is enabled, dforce() and e()
// always, all to android.util.Log.
package com.lk.mapsdk.base.platform.mapapi.util;

import android.util.Log;

public class LKMapSDKLog {
    public static boolean logEnable = false;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void d(String tag, String message) {
        if (logEnable) {
            Log.d(tag, message);
        }
    }

    public static void dforce(String tag, String message) {
        Log.d(tag, message);
    }

    public static void dforce(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
