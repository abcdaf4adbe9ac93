/*
 * Returns fixed name and version strings for the base and map kits; PhoneInfo sends
 * getMapSdkVersion as its "sv" value.
 */
package com.lk.mapsdk.base.platform.mapapi.util;

/**
 * <p>
 *     地图版本信息获取
 * </p>
 */
public class VersionInfo {

    public static String getBaseKitName() {
        return "LKMapSDK_base_v2_3_7";
    }

    public static String getMapKitName() {
        return "LKMapSDK_map_v2_3_7";
    }

    public static String getVersionDesc() {
        return "lkmapapi_base";
    }

    public static String getMapSdkVersion() {
        return "2_3_7";
    }

}
