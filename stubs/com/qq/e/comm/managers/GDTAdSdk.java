// Stand-in for GDT's GDTAdSdk: start succeeds once an app id was given (nothing else to start
// here); the ad loads answer with placeholder ads (stubads.PlaceholderAd).
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (TextUtils.isEmpty(appId)) {
            listener.onStartFailed(new IllegalStateException("app id is empty"));
        } else {
            listener.onStartSuccess();
        }
    }
}
