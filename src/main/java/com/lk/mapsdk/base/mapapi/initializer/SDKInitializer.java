/*
 * Static front for map SDK setup: each method forwards to SDKInitializerImpl, except log
 * switching, which goes to LKMapSDKLog. The string constants are broadcast action names and intent
 * extra keys for authorization and custom-style results; this class itself only declares them.
 */
package com.lk.mapsdk.base.mapapi.initializer;

import android.content.Context;

import com.lk.mapsdk.base.mapapi.model.CoordType;
import com.lk.mapsdk.base.platform.mapapi.initializer.SDKInitializerImpl;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

/**
 * 地图初始化类
 */

public class SDKInitializer {
    /**
     * 授权成功
     */
    public static final String SDK_BROADCAST_ACTION_AUTHORIZED_SUCCESS = "authorized success";

    /**
     * 授权失败
     */
    public static final String SDK_BROADCAST_ACTION_AUTHORIZED_FAILED = "authorized failed";

    /**
     * 状态码 key
     */
    public static final String SDK_BROADCAST_INTENT_EXTRA_INFO_STATUS_CODE = "status code";

    /**
     *  返回的授权结果 key
     */
    public static final String SDK_BROADCAST_INTENT_EXTRA_INFO_STATUS_MESSAGE = "status message";

    /**
     * 自定义样式加载成功
     */
    public static final String SDK_BROADCAST_ACTION_STRING_LOAD_CUSTOM_STYLE_SUCCESS = "load custom style success";

    /**
     * 自定义样式加载失败
     */
    public static final String SDK_BROADCAST_ACTION_STRING_LOAD_CUSTOM_STYLE_ERROR = "load custom style error";

    /**
     * 加载自定义样式失败的错误码 key
     */
    public static final String SDK_BROADCAST_INTENT_EXTRA_INFO_KEY_ERROR_CODE = "error_code";

    /**
     * 加载自定义样式失败的错误信息 key
     */
    public static final String SDK_BROADCAST_INTENT_EXTRA_INFO_KEY_ERROR_MESSAGE = "error_message";


    /**
    * 初始化上下文环境，必须在使用之前调用此方法
    * @param paramContext 调用者上下文
    * @param initializerOptions 初始化参数
    */
    public static void initialization(Context paramContext, InitializerOptions initializerOptions) {
        // Options are handed on as given, and defaults come from InitializerOptions, so passing a
        // fresh instance means GCJ02 with HTTPS enabled.
        SDKInitializerImpl.initialization(paramContext, initializerOptions);
    }

    /**
     * 获取地图sdk版本
     * @return 版本号
     */
    public static String getMapSdkVersion() {
        return SDKInitializerImpl.getMapSdkVersion();
    }
    
    /**
     * 设置是否启动https服务
     */
    public static void setHttpsEnable(boolean enable) {
        // Lets HTTPS be toggled without building a new options object; isHttpsEnable reads the
        // value back from the same implementation class.
        SDKInitializerImpl.setHttpsEnable(enable);
    }

    /**
     * 获取https服务是否启用
     */
    public static boolean isHttpsEnable() {
        return SDKInitializerImpl.isHttpsEnable();
    }

    /**
     * 设置地图返回坐标的类型
     */
    public static void setCoordType(CoordType coordType) {
        // Works like the HTTPS pair: setCoordType and getCoordType both go through
        // SDKInitializerImpl, so they share whatever state that class keeps.
        SDKInitializerImpl.setCoordType(coordType);
    }

    /**
     * 获得当前地图坐标的类型
     */
    public static CoordType getCoordType() {
        return SDKInitializerImpl.getCoordType();
    }

    /**
     * 开启或关闭Log
     */
    public static void setLogEnable(boolean enable) {
        LKMapSDKLog.setLogEnable(enable);
    }
}
