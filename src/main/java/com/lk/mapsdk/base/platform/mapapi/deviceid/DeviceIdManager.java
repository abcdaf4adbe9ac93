/*
 * Returns a device identifier through two synchronized entry points. The deprecated getDeviceId
 * first uses an ID from the app's private file. Failing that, it takes one from the shared
 * MediaStore file and copies it into the private file, or else generates and stores a new one.
 * Every result has its newlines stripped. getDeviceId0 derives an ID from build properties once
 * and keeps it in a static field. With a null context, both return a random default ID that is not
 * stored.
 */
package com.lk.mapsdk.base.platform.mapapi.deviceid;

import android.content.Context;
import android.text.TextUtils;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

public class DeviceIdManager {
  /**
   * Empty means not yet computed. The first getDeviceId0 call with a non-null context fills it,
   * and nothing here clears it.
   */
  public static String cachedDeviceId = "";
  /**
   * 通过当前applicationContext获取设备deviceId
   * @param context applicationContext
   * @return 获取到的deviceId
   * @deprecated 不使用文件记录deviceId
   */
  @Deprecated
  public synchronized static String getDeviceId(Context context, String sourceId) {
    if (context == null) {
      LKMapSDKLog.dforce("DeviceIdManager", "Context is null, must be applied");
      return ExternalDeviceIdBean.getInstance().getDefaultDeviceId().replace("\n", "");
    }
    String internalDeviceId;

    internalDeviceId = InternalDeviceIdBean.getInstance().getDeviceId(context);
    String externalDeviceId = ExternalDeviceIdBean.getInstance().getDeviceId(context);
    // When both sources hold a value, this branch is skipped and the external ID wins below,
    // overwriting the internal copy.
    if (!TextUtils.isEmpty(internalDeviceId) && TextUtils.isEmpty(externalDeviceId)) {
      // 只有内部缓存，没有过外部文件，能够拿到 internalDeviceId，因为获取的时候通过的是内部文件权限
      return internalDeviceId.replace("\n", "");
    }

    if (!TextUtils.isEmpty(externalDeviceId)) {
      // 说明外部文件存储存在且包含deviceId，此时缓存该 deviceId 内部到存储文件中
      InternalDeviceIdBean.getInstance().saveDeviceIdFromExternal(context, externalDeviceId);

      return externalDeviceId.replace("\n", "");
    }

    // 此时外部和内部都没有deviceId
    String generatedDeviceId = ExternalDeviceIdBean.getInstance().generateDeviceId(context, sourceId);

    // 生成后并保存到内部存储空间
    InternalDeviceIdBean.getInstance().saveDeviceIdFromExternal(context, generatedDeviceId);

    return generatedDeviceId.replace("\n", "");
  }


  public synchronized static String getDeviceId0(Context context, String sourceId) {
    if (context == null) {
      LKMapSDKLog.dforce("DeviceIdManager", "Context is null, must be applied");
      return ExternalDeviceIdBean.getInstance().getDefaultDeviceId().replace("\n", "");
    }

    // The cache is only checked after the null-context test, so a null context gets a fresh random
    // ID even when one is cached.
    if (!TextUtils.isEmpty(cachedDeviceId)) {
      // 内存缓存
      return cachedDeviceId;
    }

    // The generated value depends only on build fields and sourceId. A later call with a different
    // sourceId still gets the value cached by the first call.
    cachedDeviceId = DeviceIdUtil.generateDeviceId(context, sourceId);

    return cachedDeviceId;
  }
}
