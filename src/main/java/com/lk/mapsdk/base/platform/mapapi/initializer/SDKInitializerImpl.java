/*
 * Performs one-time SDK setup from static state. It checks that the context is an Application and
 * stores it, applies the options, coordinate type and HTTPS flag, then loads the native base
 * library. After that it starts the phone-info, user-agent, permission and style-layer-ID services
 * and the file downloader. The static fields and getters here are the process-wide values the rest
 * of the SDK reads; LKJsonRequest, for one, draws phone info and the permission token from
 * services started here.
 */
package com.lk.mapsdk.base.platform.mapapi.initializer;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.lk.mapsdk.base.mapapi.initializer.InitializerOptions;
import com.lk.mapsdk.base.mapapi.model.CoordType;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKRequest;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.DynamicCustomStyleLayerIdLoader;
import com.lk.mapsdk.base.platform.mapapi.util.PhoneInfo;
import com.lk.mapsdk.base.platform.mapapi.util.VersionInfo;

/**
 * 地图初始化
 */
public class SDKInitializerImpl {
    /**
     * GCJ02 until initialization replaces it with the options' value; setCoordType can change it
     * afterwards.
     */
    public static CoordType coordType = CoordType.GCJ02;
    @SuppressLint("StaticFieldLeak")
    public static Context sdkUserContext;
    public static boolean initialized = false;
    public static InitializerOptions options = null;

    public static void initialization(Context sdkContext, InitializerOptions sdkInitOptions) {
        // Any later call returns here, even with different options. The flag is set only near the
        // end, so an exception before that leaves it false and a later call runs the whole setup
        // again.
        if (initialized) {
            return;
        }

        if (null == sdkContext) {
            throw new IllegalArgumentException("LKMapSDKException: Context must not be null, please check!");
        }

        // A non-null context that is not an Application instance is rejected with a
        // RuntimeException rather than IllegalArgumentException.
        if (sdkContext instanceof Application) {
            sdkUserContext = sdkContext;
        } else {
            throw new RuntimeException("LKMapSDKException: context must be an ApplicationContext");
        }

        // Null options fall back to a default InitializerOptions, so options is never null after
        // this line.
        options = sdkInitOptions == null ? new InitializerOptions() : sdkInitOptions;

        coordType = options.getCoordType();

        // Sets the shared HTTPS flag from the options; setHttpsEnable can override it later.
        LKNetworkEnv.setHttpsEnable(options.isHttpsEnable());

        // Initialize the So loader
        NativeLoader.getInstance().init(sdkContext);
        // Load library
        NativeLoader.getInstance().loadLibrary(VersionInfo.getBaseKitName());

        // Initialize the phone information
        PhoneInfo.init(sdkContext);

        // Initialize the UserAgent
        LKRequest.initUserAgent(sdkContext);

        // Initialize the Permission manager instance and enable permission checking
        PermissionManager.getInstance().init(sdkContext);
        // Permission checking runs only after init has given the manager its context.
        PermissionManager.getInstance().permissionCheck();

        // Initialize the dynamic style layer ID loader and load the style layer IDs
        DynamicCustomStyleLayerIdLoader.getInstance().init();
        // Layer IDs are loaded right after init on the same singleton.
        DynamicCustomStyleLayerIdLoader.getInstance().loadCustomStyleLayerId();

        // Set before the downloader setup, so a failure in FileDownloader.setup still leaves the
        // SDK marked as initialized.
        initialized = true;

        // Initialize the download manager
        FileDownloadLog.NEED_LOG = true;
        FileDownloader.setup(sdkContext);
    }

    public static void setHttpsEnable(boolean enable) {
        LKNetworkEnv.setHttpsEnable(enable);
    }

    public static boolean isHttpsEnable() {
        return LKNetworkEnv.isHttpsEnable();
    }

    public static Context getSdkUserContext() {
        return sdkUserContext;
    }

    public static CoordType getCoordType() {
        return coordType;
    }

    public static void setCoordType(final CoordType coordType) {
        SDKInitializerImpl.coordType = coordType;
    }

    public static String getMapSdkVersion() {
        return VersionInfo.getMapSdkVersion();
    }
}
