/*
 * Keeps a device ID as a small JSON file in MediaStore's shared image collection, outside the
 * app's private directory. generateDeviceId builds a Base64 ID from an MD5 of the prefix,
 * ANDROID_ID and a random UUID, joined with the source ID, and saves it through
 * saveDeviceIdIntoLocalFile. getDeviceId queries MediaStore by display name and parses the JSON
 * back. Below Android 10, reads and writes are skipped when the storage permission is missing. One
 * shared instance is exposed through getInstance.
 */
package com.lk.mapsdk.base.platform.mapapi.deviceid;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExternalDeviceIdBean {

  /**
   * Builds an object holding the ID and the version "1.0.0". It returns null only if
   * JSONObject.put throws.
   */
  public final String toJsonString(String id) {
    JSONObject jObject = new JSONObject();
    try {
      jObject.put(DeviceIdUtil.getDeviceIdKey(), id);
      jObject.put(DeviceIdUtil.getDeviceIdVersionKey(), DeviceIdUtil.getDeviceIdVersion());

    } catch (JSONException error) {
      LKMapSDKLog.e("ExternalDeviceIdBean", "Catch exception when write value");
      return null;
    }

    return jObject.toString();
  }

  /**
   * 根据当前进程的context，重新生成DeviceId,同时将该ID写入到相册的特定文件内
   *
   * @param context processContext
   * @return String 生成的DeviceId，为MD5摘要与sourceId拼接后的Base64编码
   */
  public String generateDeviceId(Context context, String sourceId) {
    String UUID = DeviceIdUtil.getRandomUUID();
    String androidID = DeviceIdUtil.getAndroidId(context);
    String temp  = TextUtils.isEmpty(sourceId) ? DeviceIdUtil.getDefaultSourceId() : sourceId;
    String first = DeviceIdUtil.string2MD5(DeviceIdUtil.getDeviceidPrefix() + androidID + UUID);
    // The random UUID makes each call produce a different ID, so the value is only stable if it is
    // persisted and read back. The result is the Base64 of "<32 hex chars>|<sourceId>", with a
    // trailing line break.
    String firstDeviceID = DeviceIdUtil.string2Base64Encode(first + '|' + temp);

    // 存储到媒体标准接口中
    saveDeviceIdIntoLocalFile(context, firstDeviceID);

    return firstDeviceID;
  }

  /**
   * 返回一个随机生成的默认DeviceId，不会被保存
   *
   * @return String 默认的DeviceId，为MD5摘要与默认sourceId拼接后的Base64编码
   */
  public String getDefaultDeviceId() {
    String UUID = DeviceIdUtil.getRandomUUID();
    String temp = DeviceIdUtil.getDefaultSourceId();
    // Same shape as generateDeviceId, but without ANDROID_ID and always with the default source
    // ID. It is also never saved.
    String first = DeviceIdUtil.string2MD5(DeviceIdUtil.getDeviceidPrefix() + UUID);
    String defaultDeviceId = DeviceIdUtil.string2Base64Encode(first + '|' + temp);

    return defaultDeviceId;
  }

  /**
   * 根据指定的processContext，从相册中的特定文件读取对应的DeviceId
   *
   * @param context processContext
   * @return String 读取到的DeviceId，读取失败时返回 null
   */
  public synchronized String getDeviceId(Context context) {
    boolean hasReadPermission = DeviceIdUtil.hasReadExternalMediaPermission(context);

    if (!hasReadPermission) {
      LKMapSDKLog.e("ExternalDeviceIdBean", "No read permission");
      return null;
    }
    // This must match the display name used in saveDeviceIdIntoLocalFile, or the stored ID is
    // never found.
    final String fileName = "20190928.device_info.jpeg";

    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    ContentResolver resolver = context.getApplicationContext().getContentResolver();

    // 使用 DISPLAY_NAME 对特定的设备描述文件进行查询
    String selection = MediaStore.Images.Media.DISPLAY_NAME + "='" + fileName + "'";

    // 设置要从MediaStore获取的信息
    String[] kProjection = new String[]{
        // 文件名
        MediaStore.Images.Media.DISPLAY_NAME,
        // 文件 ID
        MediaStore.Images.Media._ID
    };

    // 执行请求
    Cursor cursor = resolver.query(uri, kProjection,
        selection, null, null);
    if (cursor == null) {
      return null;
    }

    String fileContent = null;
    // Each matching row overwrites fileContent, so when several rows match, the last one read
    // decides the result.
    while (cursor.moveToNext()) {
      // 根据文件 ID 构造文件的 Uri
      int displayIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
      // Appends the row's _ID to the external images URI to address that single file.
      Uri thumbUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
          .appendPath(String.valueOf(cursor.getInt(displayIndex))).build().toString());
      ParcelFileDescriptor descriptor = null;
      try {
        descriptor = resolver.openFileDescriptor(thumbUri, "r", null);
      } catch (FileNotFoundException error) {
        LKMapSDKLog.e("ExternalDeviceIdBean", "Can not find the file", error);
        return null;
      }
      // 读取特定文件
      FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor());
      BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
      StringBuilder sb = new StringBuilder();
      try {

        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line).append("/n");
        }
      } catch (IOException error) {
        LKMapSDKLog.e("ExternalDeviceIdBean", "Read device info failed", error);
      } finally {
        try {
          fileInputStream.close();
        } catch (IOException error) {
          LKMapSDKLog.e("ExternalDeviceIdBean", "Close inputStream failed", error);
        }
      }
      fileContent = sb.toString();
    }
    // 游标失效
    cursor.close();

    // No matching row, or empty content, yields null.
    if (TextUtils.isEmpty(fileContent)) {
      return null;
    }

    JSONObject jObject;
    try {
      jObject = new JSONObject(fileContent);
    } catch (JSONException error) {
      return null;
    }
    // Returns null when the JSON lacks the ID key; parse failures already returned null above.
    return jObject.optString(DeviceIdUtil.getDeviceIdKey(), null);
  }

  /**
   * 将DeviceId数据转成Json后写入到指定的文件中
   *
   * @param context  processContext
   * @param deviceId 需要保存的DeviceId数据
   */
  public void saveDeviceIdIntoLocalFile(Context context, String deviceId) {
    String fileName = "20190928.device_info.jpeg";
    boolean hasWritePermission = DeviceIdUtil.hasWriteExternalMediaPermission(context);
    if (!hasWritePermission) {
      LKMapSDKLog.e("ExternalDeviceIdBean", "No write permission");
      return;
    }
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    // IS_PENDING=1 keeps the new entry hidden from other apps until it is set back to 0 after
    // writing.
    values.put(MediaStore.Images.Media.IS_PENDING, 1);
    ContentResolver resolver = context.getApplicationContext().getContentResolver();
    // Each call inserts a new MediaStore row; no existing entry is looked up or replaced here.
    Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
    ParcelFileDescriptor parcelFileDescriptor;
    try {
      parcelFileDescriptor = resolver.openFileDescriptor(uri, "w", null);
      FileOutputStream outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
      try {
        outputStream.write(toJsonString(deviceId).getBytes());
        outputStream.close();
      } catch (IOException error) {
        LKMapSDKLog.e("ExternalDeviceIdBean", "Write file failed", error);
      }
      values.clear();
      // The pending flag is cleared even when the write failed, so the entry becomes visible with
      // whatever was written.
      values.put(MediaStore.Images.Media.IS_PENDING, 0);
      resolver.update(uri, values, null, null);
    } catch (FileNotFoundException error) {
      LKMapSDKLog.e("ExternalDeviceIdBean", "Open device file failed", error);
    }
  }

  public ExternalDeviceIdBean() {
  }

  /**
   * Holder idiom: the instance is created when getInstance first touches this class, and JVM class
   * initialization makes that happen once.
   */
  public static class SingleHodler {
    public final static ExternalDeviceIdBean instance = new ExternalDeviceIdBean();
  }

  public static ExternalDeviceIdBean getInstance() {
    return SingleHodler.instance;
  }

}
