/*
 * Static helpers for device IDs: fixed JSON keys, version and prefix strings, UUID, ANDROID_ID,
 * MD5-hex and Base64 conversions, and storage permission checks. generateDeviceId combines these
 * into a UUID-formatted ID computed only from build properties and a source ID. It therefore
 * returns the same value on each call for the same build and source ID.
 */
package com.lk.mapsdk.base.platform.mapapi.deviceid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class DeviceIdUtil {

  public static String getDeviceIdVersion() {
    return "1.0.0";
  }

  public static String getDeviceIdKey() {
    return "ZGV2aWNlaWQ=";
  }

  public static String getDeviceIdVersionKey() {
    return "dmVyc2lvbg==";
  }

  /**
   * 返回默认的Id前缀
   *
   * @return String
   */
  public static String getDeviceidPrefix() {
    return "com.lk";
  }

  /**
   * 将字符串进行Base64编码
   *
   * @return String
   */
  public static String string2Base64Encode(String str) {
    // Base64.DEFAULT ends the output with a line break, which is why the callers that return IDs
    // strip "\n". The string is encoded with the platform default charset.
    return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
  }

  /**
   * 随机生成UUID
   *
   * @return String
   */
  public static String getRandomUUID() {
    return UUID.randomUUID().toString();
  }

  /**
   * 获取ANDROID_ID
   *
   * @return String
   */
  public static String getAndroidId(Context context) {
    String androidId = Settings.System.getString(
        context.getContentResolver(), Settings.Secure.ANDROID_ID);
    return androidId;
  }

  public static String string2MD5(String inStr) {
    MessageDigest md5;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException error) {
      // If the platform has no MD5, the input is returned unchanged instead of a digest.
      return inStr;
    }
    md5.reset();
    md5.update(inStr.getBytes());

    StringBuilder result = new StringBuilder();
    for (byte b : md5.digest()) {
      // Masking with 0xFF maps negative bytes into 0..255 before hex conversion. A single digit is
      // left-padded, so 0x0A becomes "0A" and the result is always 32 uppercase hex characters.
      String str = Integer.toHexString(0xFF & b).toUpperCase();
      if (1 == str.length()) {
        result.append("0");
      }
      result.append(str).append("");
    }
    inStr = result.toString();

    return inStr;
  }


  public static String getDefaultSourceId() {
    return "0bHismp1src01";
  }

  /**
   * 在需要外部可读写存储权限的情况下，检测当前是否有权限
   *
   * @return boolean
   */
  public static boolean hasReadExternalMediaPermission(Context context) {
    if (context == null) {
      return false;
    }
    // From Android 10 (Q) on, this returns true without consulting the permission; below that it
    // asks the system for READ_EXTERNAL_STORAGE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return true;
    }
    return context.getApplicationContext().checkPermission("android.permission.READ_EXTERNAL_STORAGE",
        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * 在需要外部可写存储权限的情况下，检测当前是否有权限
   *
   * @return boolean
   */
  public static boolean hasWriteExternalMediaPermission(Context context) {
    if (context == null) {
      return false;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return true;
    }
    return context.getApplicationContext().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * 自动生成Id，并返回
   *
   * @param context processContext
   * @param sourceId 自定义sourceId
   * @return 生成的新的DeviceId
   */
  public static String generateDeviceId(Context context, String sourceId) {

    @SuppressWarnings("deprecation")
    String fingerPrint = Build.DISPLAY + Build.TIME + Build.BRAND + Build.HOST + Build.VERSION.INCREMENTAL
            + Build.MANUFACTURER;
    // Each half comes from a 32-bit String hash code widened to long, so each 64-bit half of the
    // UUID is a sign-extended int.
    String additionOne = new UUID(fingerPrint.hashCode(), Build.FINGERPRINT.hashCode()).toString();

    String randomPart = DeviceIdUtil.string2MD5(DeviceIdUtil.getDeviceidPrefix() + additionOne);
    String temp  = TextUtils.isEmpty(sourceId) ? DeviceIdUtil.getDefaultSourceId() : sourceId;
    // Hashing again folds the 32-character MD5 and the source ID (the default when it is null or
    // empty) into the two halves of a 36-character UUID string.
    return new UUID(randomPart.hashCode(), temp.hashCode()).toString();

  }
}
