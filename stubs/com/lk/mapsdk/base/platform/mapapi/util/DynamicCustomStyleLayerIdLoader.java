// Stand-in for the LK map SDK's loader of the custom-style layer-id table (feature name -> layer
// ids, JSON). The table comes from LK's server with the access token; without a token nothing is
// loaded and getCustomStyleLayerIds() stays null.
package com.lk.mapsdk.base.platform.mapapi.util;

import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKJsonRequest;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkCallback;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkError;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;

import org.json.JSONObject;

public class DynamicCustomStyleLayerIdLoader {
    public static final DynamicCustomStyleLayerIdLoader instance = new DynamicCustomStyleLayerIdLoader();
    public volatile String customStyleLayerIds;

    public static DynamicCustomStyleLayerIdLoader getInstance() {
        return instance;
    }

    public void init() {
        customStyleLayerIds = null;
    }

    public void loadCustomStyleLayerId() {
        String token = PermissionManager.getInstance().getPermissionToken();
        if (token == null || token.isEmpty()) {
            LKMapSDKLog.dforce("DynamicCustomStyleLayerIdLoader", "No access token, custom style layer ids not loaded");
            return;
        }
        new LKJsonRequest(LKNetworkEnv.getDynamicCustomStyleQueryDomain()).doGet(new LKNetWorkCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                customStyleLayerIds = response.toString();
            }

            @Override
            public void onFailed(LKNetWorkError e) {
                LKMapSDKLog.dforce("DynamicCustomStyleLayerIdLoader", "Load custom style layer ids failed");
            }
        });
    }

    public String getCustomStyleLayerIds() {
        return customStyleLayerIds;
    }
}
