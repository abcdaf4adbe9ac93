/*
 * Returns an identifier that persists across launches. It first checks a preference, then two
 * config files in different cache subdirectories, and only then generates a new one. A value
 * counts as valid only if its trimmed length is 40, and the first valid value found is returned
 * trimmed. That value is always written back to the preference, and it is written to each file
 * only when that file does not exist yet.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;

import java.io.File;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 生成设备UUID
 */
public class TrackUserNameUtils {

    /**
     * The preference key under which the identifier is stored.
     */
    private static String SP_TRACK_USER_NAME = "SP_TRACK_USER_NAME";

    public static String readTrackUserName(Context context) {
        // The two file copies are checked in this order after the preference, so the ".android"
        // copy wins over the ".system" one.
        File androidCacheFile = new File(CacheUtils.getCacheDir(context, ".android") + File.separator + "config.ini");
        File systemCacheFile = new File(CacheUtils.getCacheDir(context, ".system") + File.separator + "config.ini");
        {
            String userName = PreferencesUtils.get(context, SP_TRACK_USER_NAME, "");
            if (isTrackUserNameEnable(userName)) {
                PreferencesUtils.set(context, SP_TRACK_USER_NAME, userName.trim());
                // An existing file is never overwritten, even if its content differs from the
                // value being returned.
                if (!androidCacheFile.exists()) {
                    FileUtils.writeTextFile(context, userName.trim(), androidCacheFile);
                }
                if (!systemCacheFile.exists()) {
                    FileUtils.writeTextFile(context, userName.trim(), systemCacheFile);
                }
                return userName.trim();
            }
        }
        {
            // Reached when the preference is missing or its value has the wrong length; a valid
            // file value is copied back into the preference.
            String userName = FileUtils.readTextFile(context, androidCacheFile);
            if (isTrackUserNameEnable(userName)) {
                PreferencesUtils.set(context, SP_TRACK_USER_NAME, userName.trim());
                if (!androidCacheFile.exists()) {
                    FileUtils.writeTextFile(context, userName.trim(), androidCacheFile);
                }
                if (!systemCacheFile.exists()) {
                    FileUtils.writeTextFile(context, userName.trim(), systemCacheFile);
                }
                return userName.trim();
            }
        }
        {
            String userName = FileUtils.readTextFile(context, systemCacheFile);
            if (isTrackUserNameEnable(userName)) {
                PreferencesUtils.set(context, SP_TRACK_USER_NAME, userName.trim());
                if (!androidCacheFile.exists()) {
                    FileUtils.writeTextFile(context, userName.trim(), androidCacheFile);
                }
                if (!systemCacheFile.exists()) {
                    FileUtils.writeTextFile(context, userName.trim(), systemCacheFile);
                }
                return userName.trim();
            }
        }
        // Reached when no source held a valid value; the newly generated value is stored in all
        // three places.
        String userName = newTrackUserName(context);
        PreferencesUtils.set(context, SP_TRACK_USER_NAME, userName.trim());
        if (!androidCacheFile.exists()) {
            FileUtils.writeTextFile(context, userName.trim(), androidCacheFile);
        }
        if (!systemCacheFile.exists()) {
            FileUtils.writeTextFile(context, userName.trim(), systemCacheFile);
        }
        return userName.trim();
    }

    private static boolean isTrackUserNameEnable(String userName) {
        // Null, empty, or any trimmed length other than 40 is rejected, so a corrupted copy is
        // skipped and the next source is tried.
        if (TextUtils.isEmpty(userName) || userName.trim().length() != 40) {
            return false;
        }
        return true;
    }

    private static String newTrackUserName(Context context) {
        // The value is four digits of month and day, then a hash, then four digits of hour and
        // minute. For example, 5 March at 14:07 gives "0305" + hash + "1407". This passes the
        // length check when the hash is 32 characters.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("MMdd"));
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmm"));
        String deviceId = DeviceUtils.getDeviceId(context);
        // With no device id, or on an emulator, the hash input includes the current milliseconds,
        // so each call gives a different middle. Otherwise the same device id always hashes to the
        // same middle.
        if (TextUtils.isEmpty(deviceId) || DeviceUtils.isEmulator(context)) {
            return date + MD5Utils.md5(Build.DISPLAY + "_" + System.currentTimeMillis()) + time;
        } else {
            return date + MD5Utils.md5(deviceId) + time;
        }
    }
}
