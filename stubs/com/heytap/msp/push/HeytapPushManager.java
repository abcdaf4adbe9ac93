// Stand-in for the OPPO (HeyTap) push SDK's HeytapPushManager: this device has no HeyTap push
// service, so registration fails through the callback and no register id is given.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onRegister(-1, "", context.getPackageName(), "");
    }

    // The permission request goes through the push service, which is absent.
    public static void requestNotificationPermission() {
    }
}
