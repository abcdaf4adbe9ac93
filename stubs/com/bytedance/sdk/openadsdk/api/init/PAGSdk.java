// Stand-in for Pangle's PAGSdk: init succeeds when it has an app id (nothing else to start here) and
// keeps the app's context, in which the placeholder banner and native views are made; every load
// answers with a placeholder ad (stubads.PlaceholderAd).
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;
import android.text.TextUtils;

public class PAGSdk {
    private static Context context;

    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (config == null || TextUtils.isEmpty(config.appId)) {
            callback.fail(4000, "app id is empty");
        } else {
            PAGSdk.context = context.getApplicationContext();
            callback.success();
        }
    }

    /** The context given to init (stand-in only). */
    public static Context getContext() {
        return context;
    }
}
