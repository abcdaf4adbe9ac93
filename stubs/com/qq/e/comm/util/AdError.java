// Stand-in for GDT's (Tencent Youlianghui) AdError: a code and a message. Every load here ends with
// networkError(), posted to the main thread as the SDK delivers its callbacks.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** GDT's error for a device that cannot connect to the ad server. */
    public static AdError networkError() {
        return new AdError(3003, "网络不可用，无法连接到服务器");
    }

    /** Runs the failure on the main thread after the load call has returned. */
    public static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
