/*
 * Stand-in for Umeng's analytics configuration (com.umeng.commonsdk.UMConfigure). The served SDK's
 * classes lack the stack map frames that the JVM's verifier needs, so they can't load here. This
 * keeps the settings the app makes and reports nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static boolean processEvent;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }

    public static void preInit(Context context, String key, String channelId) {
        appKey = key;
        channel = channelId;
    }

    public static void init(Context context, String key, String channelId, int deviceType, String pushSecret) {
        // Only the key and channel are kept; the device type and push secret are dropped, though
        // the SDK uses them.
        preInit(context, key, channelId);
    }
}
