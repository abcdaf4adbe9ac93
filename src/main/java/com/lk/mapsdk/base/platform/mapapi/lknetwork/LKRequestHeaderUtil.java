/*
 * Reads SDK values from the host app's manifest meta-data and derives the digest that LKRequest
 * passes to SignUtils.getSign. getMD5Digest joins two labels, the api key from getMapSDKApiKey,
 * the code from PermissionHelp and a fixed constant, then hashes the result with
 * SignUtils.getMD5Digest. All three methods get the app context through
 * SDKInitializerImpl.getSdkUserContext().
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lk.mapsdk.base.platform.mapapi.initializer.SDKInitializerImpl;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionHelp;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.base.platform.mapapi.util.SignUtils;

import java.io.IOException;

/**
 * 与服务器交互的http请求头工具类
 */
public class LKRequestHeaderUtil {

    public static String getMD5Digest() {
        StringBuilder builder = new StringBuilder();
        builder.append("client_id");
        builder.append(getMapSDKApiKey());
        builder.append("client_password");
        builder.append(PermissionHelp.getMapSdkUserMCode(SDKInitializerImpl.getSdkUserContext()));
        // The order is fixed: "client_id", key, "client_password", code, constant. A null key is
        // appended as the text "null", which changes the digest.
        builder.append("D41D8CD98F00B204E9800998ECF8427E");

        String signString = null;
        try {
            signString = SignUtils.getMD5Digest(builder.toString());
        } catch (IOException e) {
            LKMapSDKLog.dforce("LkRequestHeaderUtil", "Get sign failed", e);
        }

        // Returns null when SignUtils.getMD5Digest throws an IOException.
        return signString;
    }

    //获取SDK开发平台提供的apikey
    public static String getMapSDKApiKey(){
        String apiDevKey = null;
        //获取用户包名
        String curPkgName = SDKInitializerImpl.getSdkUserContext().getPackageName();
        try {
            ApplicationInfo info = SDKInitializerImpl.getSdkUserContext()
                    .getPackageManager()
                    .getApplicationInfo(curPkgName,PackageManager.GET_META_DATA);
            //获取用户时时的请求标识符
            Bundle bundle = info.metaData;
            if (bundle != null) {
                // Null if the app has no meta-data, lacks this key, or its package is not found.
                apiDevKey = bundle.getString("com.lk.lbsapi.API_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LKMapSDKLog.dforce("LkRequestHeaderUtil", "get api key failed", e);
        }
        return apiDevKey;
    }

    public static String getMapTraceServiceId(){
        String apiDevKey = null;
        //获取用户包名
        String curPkgName = SDKInitializerImpl.getSdkUserContext().getPackageName();
        try {
            ApplicationInfo info = SDKInitializerImpl.getSdkUserContext()
                    .getPackageManager()
                    .getApplicationInfo(curPkgName,PackageManager.GET_META_DATA);
            //获取用户时时的请求标识符
            Bundle bundle = info.metaData;
            // Bundle.getInt returns 0 when the entry is missing or not an int, so this gives "0",
            // but a missing package gives null.
            apiDevKey = String.valueOf(bundle != null ? bundle.getInt("com.lk.lbsapi.TRACE_SERVICE_ID") : 0);
        } catch (PackageManager.NameNotFoundException e) {
            LKMapSDKLog.dforce("LkRequestHeaderUtil", "trace service id failed", e);
        }
        return apiDevKey;
    }

}
