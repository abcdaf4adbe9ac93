/*
 * Collects screen, device and app details once into a shared static map and serves them as a
 * query-style string. init(Context) must run first: it stores the context, reads the display size
 * and metrics, then adds model, OS level, package name, app label, SDK version, device id and a
 * random nonce. Before init, getPhoneInfo returns null and the density getters return their
 * defaults. All state is static, so a second init rebuilds the map and refreshes the timestamp and
 * nonce.
 */
package com.lk.mapsdk.base.platform.mapapi.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lk.mapsdk.base.platform.mapapi.deviceid.DeviceIdManager;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionHelp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 获取手机信息
 */
public class PhoneInfo {

    public static Context appContext = null;
    public static Map<String, String> phoneInfoMap = null;
    public static int screenWidth = 0;
    /**
     * Default kept until init reads real display metrics; it also stays in use if the
     * WindowManager lookup fails.
     */
    public static float density = 2.0f;
    public static int densityDpi = 320;
    public static final String PHONE_INFO_CPU_ARC = "cpuarc";

    /**
     * 获得密度
     */
    public static float getDensity() {
        return density;
    }


    /**
     * 获得dpi
     */
    public static int getDensityDPI() {
        return densityDpi;
    }


    /**
     * 获得设备id
     *
     * @return 设备id
     */
    public static String getDeviceId() {
        // Reads appContext, which is null until init has run; getDeviceId0 below passes the same
        // arguments.
        return DeviceIdManager.getDeviceId0(appContext, "map01");
    }

    /**
     * 获得设备id
     *
     * @return 设备id
     */
    public static String getDeviceId0() {
        return DeviceIdManager.getDeviceId0(appContext, "map01");
    }

    /**
     * 获得手机信息
     *
     * @return String 手机信息字符串，格式为&k1=v1&k2=v2 或 null(未成功调用init函数)
     */
    public static String getPhoneInfo() {

        // An empty map covers both a missing init and a map that has been cleared.
        if (phoneInfoMap == null || phoneInfoMap.isEmpty()) {
            LKMapSDKLog.dforce("PhoneInfo","There is no phone info");
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();

        Iterator<String> keys = phoneInfoMap.keySet().iterator();

        // The map is a LinkedHashMap, so pairs come out in insertion order, e.g.
        // "&screen_x=1080&screen_y=2340&...&nonce=...". Every pair, including the first, gets a
        // leading "&", and a null value is appended as the text "null".
        while (keys.hasNext()) {
            String key = keys.next();
            String value = phoneInfoMap.get(key);
            stringBuilder.append("&");
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(value);
        }

        return stringBuilder.toString();
    }


    /**
     * 获得手机信息，格式为map
     */
    public static Map<String, String> getPhoneInfoMap() {
        return phoneInfoMap;
    }

    /**
     * 获取屏幕宽度
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth() {
        return screenWidth;
    }


    /**
     * 初始化手机信息对象
     *
     * @param context 应用全局的context
     */
    public static void init(Context context) {
        appContext = context;

        // A fresh LinkedHashMap on each call discards earlier entries and fixes the key order that
        // getPhoneInfo later walks.
        phoneInfoMap = new LinkedHashMap<String, String>();
        // 获取手机屏幕信息
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        if (null == wm) {
            LKMapSDKLog.dforce("PhoneInfo","Get WindowManager failed");
        } else {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            if (null == phoneInfoMap) {
                phoneInfoMap = new LinkedHashMap<String, String>();
            }

            // Cached in the static field so getScreenWidth can return it without another display
            // lookup.
            screenWidth = size.x;

            phoneInfoMap.put("screen_x", String.valueOf(screenWidth));
            phoneInfoMap.put("screen_y", String.valueOf(size.y));

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The static defaults are overwritten only on this branch, where the WindowManager was
            // found.
            density = metrics.density;
            densityDpi = metrics.densityDpi;
            phoneInfoMap.put("dpi", String.valueOf(densityDpi));
            phoneInfoMap.put("dpi", String.valueOf(density));
        }

        phoneInfoMap.put("phoneType", android.os.Build.MODEL);
        phoneInfoMap.put("osv", "Android" + android.os.Build.VERSION.SDK_INT);
        // Captured once at init rather than per request; the nonce below is generated once in the
        // same way.
        phoneInfoMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        phoneInfoMap.put("pcn", appContext.getPackageName());

        Map<String, String> appInfoMap = phoneInfoMap;
        // Stays null if the label lookup throws, and null is then stored under "name".
        String applicationName = null;
        try {
            applicationName = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).applicationInfo
                    .loadLabel(appContext.getPackageManager()).toString();
        } catch (Exception e) {
            LKMapSDKLog.e("PhoneInfo","Get app name failed");
        }
        appInfoMap.put("name", applicationName);
        //api version
        phoneInfoMap.put("sv",VersionInfo.getMapSdkVersion());
        //resource id
        phoneInfoMap.put("resid","02");
        //device id
        phoneInfoMap.put("uid", getDeviceId0());
        phoneInfoMap.put("from","lkmapsdk_android");

        phoneInfoMap.put("nonce", PermissionHelp.getRandomString(10));

    }
}
