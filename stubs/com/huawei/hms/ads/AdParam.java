// Stand-in for HUAWEI Ads Kit's AdParam: no targeting is set, so it carries nothing. Every load
// here fails with ErrorCode.NETWORK_ERROR, posted to the main thread as the SDK delivers its
// callbacks (failLater).
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdParam {

    public interface ErrorCode {
        int NETWORK_ERROR = 2;
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }

    /** Runs the failure on the main thread after the load call has returned. */
    public static void failLater(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
