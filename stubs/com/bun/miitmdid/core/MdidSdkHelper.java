// Stand-in for the MSA OAID SDK's MdidSdkHelper: this device has no identifier service, so
// InitSdk answers "device not supported" (1008612) and the listener is not called.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return 1008612;
    }
}
