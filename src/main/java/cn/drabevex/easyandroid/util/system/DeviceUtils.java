/*
 * Reads device identifiers, guesses whether the app runs on an emulator, and checks the device
 * brand. Each identifier getter returns an empty string unless the context is non-null, the policy
 * agreement value is 1, EasyPreferences.isStoreVerify is false and a current user exists. The
 * Android ID and subscriber ID are cached in static fields once non-empty, so later calls skip the
 * system query. getDeviceId falls back to getAndroidId and isEmulator calls getDeviceId, so all of
 * them share the same gates.
 */
package cn.drabevex.easyandroid.util.system;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class DeviceUtils {
    /**
     * Process-wide caches; an empty or null value counts as not cached and is queried again.
     */
    private static String androidId = null;
    private static String subscriberId = null;

    
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return "";
        }
        if (EasyPreferences.isStoreVerify(context)) {
            return "";
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            return "";
        }
        String deviceId = "";
        try {
            // A product, model or brand containing sdk, generic or android, compared in lower
            // case, first gets the all-zero placeholder ID.
            if (Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("sdk") ||
                    Build.MODEL.toLowerCase(Locale.getDefault()).contains("sdk") ||
                    Build.BRAND.toLowerCase(Locale.getDefault()).contains("sdk") ||
                    Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("generic") ||
                    Build.MODEL.toLowerCase(Locale.getDefault()).contains("generic") ||
                    Build.BRAND.toLowerCase(Locale.getDefault()).contains("generic") ||
                    Build.PRODUCT.toLowerCase(Locale.getDefault()).contains("android") ||
                    Build.MODEL.toLowerCase(Locale.getDefault()).contains("android") ||
                    Build.BRAND.toLowerCase(Locale.getDefault()).contains("android")) {
                deviceId = "000000000000000";
            }

            // With READ_PHONE_STATE granted, the telephony value replaces the placeholder even
            // when it is null; a thrown exception leaves the earlier value in place.
            if (EasyPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") String imei = phone.getDeviceId();
                deviceId = imei;
            }
        } catch (Exception e) {
        }
        // For example, a device that matches none of these names and lacks the permission keeps an
        // empty ID and returns the Android ID, while an emulator-like build without it returns the
        // zero string.
        return TextUtils.isEmpty(deviceId) ? getAndroidId(context) : deviceId;
    }

    
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return "";
        }
        if (EasyPreferences.isStoreVerify(context)) {
            return "";
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            return "";
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        try {
            // A thrown exception caches an empty string, and the emptiness check above queries
            // again next time; a null from Settings is returned as null and is also queried again.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            androidId = "";
        }
        return androidId;
    }

    
    public static String getSubscriberId(Context context) {
        if (context == null) {
            return "";
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return "";
        }
        if (EasyPreferences.isStoreVerify(context)) {
            return "";
        }
        if (UserBaseUtils.getCurUser(context, false) == null) {
            return "";
        }
        // Without the permission nothing is assigned, so the first call returns the initial null
        // rather than an empty string.
        if (!TextUtils.isEmpty(subscriberId)) {
            return subscriberId;
        }
        try {
            if (EasyPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                @SuppressLint("MissingPermission") String subscriberIdTemp = phone.getSubscriberId();
                subscriberId = subscriberIdTemp;
            }
        } catch (Exception e) {
            subscriberId = "";
        }
        return subscriberId;
    }

    
    public static boolean isEmulator(Context context) {
        if (context == null) {
            return false;
        }
        if (PolicyAgreementUtils.getPolicyAgreementAllow(context) != 1) {
            return false;
        }

        // When no activity handles viewing a tel: URI, res is 0, which counts as an emulator sign
        // below.
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:123456"));
        intent.setAction("android.intent.action.VIEW");
        int res = intent.resolveActivity(context.getPackageManager()) != null ? 1 : 0;

        // Any single match among the fingerprint, model, serial, manufacturer, brand and product
        // patterns marks an emulator; the unknown-serial test applies only below Android O.
        boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.SERIAL.equalsIgnoreCase("unknown"))
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || res == 0;
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tManager == null) {
            return isEmulator;
        }
        // A real-looking device still counts as an emulator when its device id is all zeros; an empty
        // id (not readable in the current state) is no emulator sign; with a usable id, a local
        // address in the emulator's own 10.0.2.x network decides.
        if (!isEmulator && !"android".equalsIgnoreCase(tManager.getNetworkOperatorName())) {
            // Reached only when no build sign matched and the operator name isn't android;
            // getDeviceId applies its own gates, so it is also empty when there is no current user
            // or isStoreVerify is true.
            String deviceId = getDeviceId(context);
            if (TextUtils.isEmpty(deviceId)) {
                return false;
            }
            if (!TextUtils.isEmpty(deviceId) && !"000000000000000".equals(deviceId)) {
                return IpAddressUtils.getLocalIpAddress().startsWith("10.0.2.");
            }
        }
        // Also reached when the device id is all zeros, so that case reports an
        // emulator.
        return true;
    }

    
    /**
     * Calls the hidden android.os.SystemProperties.get through reflection; a missing class, a
     * failed call or a null result all give an empty string.
     */
    public static String getAndroidOsSystemProperties(String propName) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class);
            String result = (String) method.invoke(null, propName);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
        }
        return "";
    }

    
    /**
     * Besides the brand, a stored debug preference equal to "1" makes this true on any device.
     */
    public static boolean isHuaweiDevice(Context context) {
        return Build.BRAND.equalsIgnoreCase("HUAWEI")
                || TextUtils.equals(PreferencesUtils.get(context, "huawei_debug", ""), "1");
    }

    
    public static boolean isHonorDevice() {
        return Build.BRAND.equalsIgnoreCase("HONOR");
    }

    
    /**
     * Brand checks compare Build.BRAND ignoring case; the two-name checks accept either name.
     */
    public static boolean isXiaomiDevice() {
        return Build.BRAND.equalsIgnoreCase("XIAOMI")
                || Build.BRAND.equalsIgnoreCase("REDMI");
    }

    
    public static boolean isOppoDevice() {
        return Build.BRAND.equalsIgnoreCase("OPPO")
                || Build.BRAND.equalsIgnoreCase("ONEPLUS");
    }

    
    public static boolean isVivoDevice() {
        return Build.BRAND.equalsIgnoreCase("VIVO")
                || Build.BRAND.equalsIgnoreCase("REALME");
    }
}
