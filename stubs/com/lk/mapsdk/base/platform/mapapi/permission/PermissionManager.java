// Stand-in for the LK map SDK's PermissionManager: asks LK's auth server for an access token with
// the app's key (meta-data com.lk.lbsapi.API_KEY) through the SDK's own LKJsonRequest, and tells
// the result by broadcast ("authorized success" / "authorized failed"). Without that server the
// request fails and no token is held.
package com.lk.mapsdk.base.platform.mapapi.permission;

import android.content.Context;
import android.content.Intent;

import com.lk.mapsdk.base.mapapi.initializer.SDKInitializer;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKJsonRequest;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkCallback;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkError;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKRequest;

import org.json.JSONObject;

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

    public void permissionCheck() {
        new LKJsonRequest(LKNetworkEnv.getPermissionCheckUrlDomain(), LKRequest.POST, true).doPost(new LKNetWorkCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                permissionToken = response.optString("access_token", null);
                if (permissionToken == null || permissionToken.isEmpty()) {
                    notifyResult(SDKInitializer.SDK_BROADCAST_ACTION_AUTHORIZED_FAILED, response.optInt("status", -1), response.optString("message"));
                } else {
                    notifyResult(SDKInitializer.SDK_BROADCAST_ACTION_AUTHORIZED_SUCCESS, 0, "");
                }
            }

            @Override
            public void onFailed(LKNetWorkError e) {
                notifyResult(SDKInitializer.SDK_BROADCAST_ACTION_AUTHORIZED_FAILED, e.getType(), e.getMessage());
            }
        });
    }

    public void notifyResult(String action, int code, String message) {
        context.sendBroadcast(new Intent(action)
                .putExtra(SDKInitializer.SDK_BROADCAST_INTENT_EXTRA_INFO_STATUS_CODE, code)
                .putExtra(SDKInitializer.SDK_BROADCAST_INTENT_EXTRA_INFO_STATUS_MESSAGE, message));
    }
}
