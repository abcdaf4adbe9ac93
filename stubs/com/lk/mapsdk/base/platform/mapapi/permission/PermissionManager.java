// Stand-in for the LK map SDK's PermissionManager: the SDK's key check against LK's auth server.
// That server can't be had, so the check always refuses ("authorized failed" broadcast) and no
// access token is held.
package com.lk.mapsdk.base.platform.mapapi.permission;

import android.content.Context;
import android.content.Intent;

import com.lk.mapsdk.base.mapapi.initializer.SDKInitializer;

public class PermissionManager {
    public static final PermissionManager instance = new PermissionManager();
    public Context context;
    public volatile String permissionToken;

    public static PermissionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getPermissionToken() {
        return permissionToken;
    }

    /** LK's auth server can't be had: like a licence server's stand-in, this always refuses. */
    public void permissionCheck() {
        notifyResult(SDKInitializer.SDK_BROADCAST_ACTION_AUTHORIZED_FAILED, -1, "no LK auth server");
    }

    public void notifyResult(String action, int code, String message) {
        context.sendBroadcast(new Intent(action)
                .putExtra(SDKInitializer.SDK_BROADCAST_INTENT_EXTRA_INFO_STATUS_CODE, code)
                .putExtra(SDKInitializer.SDK_BROADCAST_INTENT_EXTRA_INFO_STATUS_MESSAGE, message));
    }
}
