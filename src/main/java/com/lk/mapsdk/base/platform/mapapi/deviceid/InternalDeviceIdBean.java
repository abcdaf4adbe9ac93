/*
 * Keeps the device ID, together with a version entry, in a JSON file inside the app's private
 * files directory. getDeviceId streams the file with JsonReader. It returns the value under the ID
 * key, or null when the file is absent, unreadable or lacks the key. saveDeviceIdFromExternal
 * overwrites the file with a new JSON object. DeviceIdManager reads this file first and writes
 * external or newly generated IDs into it.
 */
package com.lk.mapsdk.base.platform.mapapi.deviceid;

import sdk.common.util.path.PathJoiner;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class InternalDeviceIdBean {

  public final String getFilePath(Context context) {
    String cacheRootPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
    String fileName = "/libmap_v1.so";
    // The joined path is only used for existence checks. Actual I/O goes through
    // openFileInput/openFileOutput with the bare name, which resolves inside the same files
    // directory.
    return PathJoiner.join(cacheRootPath, fileName);
  }

  /**
   * 获取存储在内部文件目录下的文件中保存的DeviceId
   *
   * @param context processContext
   * @return 获取到的DeviceId
   * @see #saveDeviceIdFromExternal(Context, String)
   */
  public String getDeviceId(Context context) {
    String filePath = getFilePath(context);

    String deviceId = null;
    File file = new File(filePath);

    // A missing file returns null before any stream is opened.
    if (!file.exists()) {
      return deviceId;
    }

    try {
      FileInputStream inputStream = context.getApplicationContext().openFileInput("libmap_v1.so");
      JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
      try {
        reader.beginObject();
        while (reader.hasNext()) {
          String name = reader.nextName();
          // Other keys, such as the version, are skipped. If the ID key appears twice, the last
          // value wins.
          if (name.equals(DeviceIdUtil.getDeviceIdKey())) {
            deviceId = reader.nextString();
          } else {
            reader.skipValue();
          }
        }
        reader.endObject();
      } catch (IOException error) {
        // On a read or parse error, any ID already read before the failure is still returned.
        LKMapSDKLog.e("InternalDeviceIdBean", "Read device id failed", error);
      } finally {
        try {
          reader.close();
          inputStream.close();
        } catch (IOException error) {
          Log.e("InternalDeviceIdBean", "Close device file failed", error);
        }
      }
    } catch (FileNotFoundException error) {
      LKMapSDKLog.e("InternalDeviceIdBean", "Open file failed", error);
    }

    return deviceId;
  }

  /**
   * 将从外部获取到的DeviceId保存到内部的文件目录中
   *
   * @param context        processContext
   * @param externalGetOne 外部获取到的DeviceId
   */
  public void saveDeviceIdFromExternal(Context context, String externalGetOne) {
    String filePathStr = getFilePath(context);
    File file = new File(filePathStr);

    if (!file.exists()) {
      try {
        // A failed creation is only logged; openFileOutput below creates the file if it is still
        // missing.
        file.createNewFile();
      } catch (IOException error) {
        LKMapSDKLog.e("InternalDeviceIdBean", "Crate file failed", error);
      }
    }

    // JSON 格式 Object
    final JSONObject jObject = new JSONObject();
    try {
      jObject.put(DeviceIdUtil.getDeviceIdKey(), externalGetOne);
      jObject.put(DeviceIdUtil.getDeviceIdVersionKey(), DeviceIdUtil.getDeviceIdVersion());
    } catch (JSONException error) {
      LKMapSDKLog.e("InternalDeviceIdBean", "Crate Json error");
      return;
    }

    String contents = jObject.toString();
    try {
      // MODE_PRIVATE truncates previous content, so the file only ever holds the latest ID
      // written.
      FileOutputStream fos = context.getApplicationContext().openFileOutput("libmap_v1.so", Context.MODE_PRIVATE);
      fos.write(contents.getBytes());
      fos.flush();
      fos.close();
    } catch (IOException e) {
      Log.e("InternalDeviceIdBean", "write style data into file failed", e);
    }
  }

  public InternalDeviceIdBean() {
  }

  /**
   * Same holder idiom as ExternalDeviceIdBean: the single instance is created on the first
   * getInstance call.
   */
  public static class SingleHodler {
    public final static InternalDeviceIdBean instance = new InternalDeviceIdBean();
  }

  public static InternalDeviceIdBean getInstance() {
    return SingleHodler.instance;
  }

}
