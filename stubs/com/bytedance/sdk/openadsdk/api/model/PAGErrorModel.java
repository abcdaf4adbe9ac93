// Stand-in for Pangle's (PAG) PAGErrorModel: a code and a message. Every PAG load here fails with
// the network error (-2, as CSJ, whose engine PAG shares), posted to the main thread as the SDK
// delivers its callbacks.
package com.bytedance.sdk.openadsdk.api.model;

import android.os.Handler;
import android.os.Looper;

public class PAGErrorModel {
    public static final int NETWORK_ERROR = -2;
    public static final String NETWORK_ERROR_MESSAGE = "network error";

    private final int errorCode;
    private final String errorMessage;

    public PAGErrorModel(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Runs the failure on the main thread after the load call has returned. */
    public static void post(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
