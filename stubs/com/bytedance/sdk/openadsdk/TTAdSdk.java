// Stand-in for CSJ's (Pangle China) TTAdSdk: init keeps the config and start succeeds when it has
// an app id (nothing else to start here); the ad manager's loads answer with placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {
    private static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        // Init only keeps the config here, while CSJ's init also sets the SDK up from it.
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null || TextUtils.isEmpty(config.appId)) {
            callback.fail(4000, "app id is empty");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
