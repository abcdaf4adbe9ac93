/*
 * Holds the vibration detector's settings and its alarm log, all read and written through
 * PreferencesUtils, with fixed values where the detector has nothing to set. The chart window is
 * 60 items at 20 samples a second, so it spans 3 seconds. Detection is off by default, while each
 * axis is on by default once detection is enabled.
 */
package cn.drabevex.earthquake.service;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Settings of the vibration detector (kept in the preferences) and its alarm log. The chart and
 * the service keep a window of widthItemCount changes between samples, taken frameNumber times a
 * second; a change on an axis above alarmVal raises the alarm and is logged.
 */
public class VibrateServiceUtils {
    /** The newest log entries kept. */
    private static final int LOG_LIMIT = 100;

    /**
     * Fixed at 60 whatever the context. With frameNumber's 20 per second, the window covers 60 /
     * 20 = 3 seconds.
     */
    public static int widthItemCount(Context context) {
        return 60;
    }

    public static int frameNumber(Context context) {
        return 20;
    }

    /** The resting value of each series: the lists hold changes, which are 0 at rest. */
    public static float offsetX(Context context) {
        return 0f;
    }

    public static float offsetY(Context context) {
        return 0f;
    }

    public static float offsetZ(Context context) {
        return 0f;
    }

    public static float offsetSqrt(Context context) {
        return 0f;
    }

    /**
     * Defaults to false, so the detector stays off until the setting is saved as true.
     */
    public static boolean enable(Context context) {
        return PreferencesUtils.get(context, "vibrate_enable", false);
    }

    public static void enable(Context context, boolean enable) {
        PreferencesUtils.set(context, "vibrate_enable", enable);
    }

    public static boolean enableX(Context context) {
        return PreferencesUtils.get(context, "vibrate_enable_x", true);
    }

    public static void enableX(Context context, boolean enable) {
        PreferencesUtils.set(context, "vibrate_enable_x", enable);
    }

    public static boolean enableY(Context context) {
        return PreferencesUtils.get(context, "vibrate_enable_y", true);
    }

    public static void enableY(Context context, boolean enable) {
        PreferencesUtils.set(context, "vibrate_enable_y", enable);
    }

    public static boolean enableZ(Context context) {
        return PreferencesUtils.get(context, "vibrate_enable_z", true);
    }

    public static void enableZ(Context context, boolean enable) {
        PreferencesUtils.set(context, "vibrate_enable_z", enable);
    }

    /** The change (m/s² between two samples) above which the alarm sounds. */
    public static float alarmVal(Context context) {
        // Defaults to 1 when never set.
        return PreferencesUtils.get(context, "vibrate_alarm_val", 1f);
    }

    public static void alarmVal(Context context, float alarmVal) {
        PreferencesUtils.set(context, "vibrate_alarm_val", alarmVal);
    }

    /** 0 when the screen has asked for a new baseline (the next sample only sets it). */
    public static long lastTimestamp(Context context) {
        // Defaults to 0 before anything is stored, so the first sample only sets the baseline.
        return PreferencesUtils.get(context, "vibrate_last_timestamp", 0L);
    }

    public static void lastTimestamp(Context context, long timestamp) {
        PreferencesUtils.set(context, "vibrate_last_timestamp", timestamp);
    }

    /** Adds an alarm entry ({time, x, y, z}); only the newest LOG_LIMIT are kept. */
    public static void logAdd(Context context, JsonObject log) {
        // The log must have a "time" member. Without it, JsonObject.get returns null and
        // getAsString throws. The item key is "vibrate_log_" followed by that time.
        PreferencesUtils.listItemAdd(context, "vibrate_log", "vibrate_log_" + log.get("time").getAsString(), log, LOG_LIMIT);
    }

    /** The alarm entries, newest first. */
    public static List<JsonObject> logList(Context context) {
        return PreferencesUtils.listGet(context, "vibrate_log", JsonObject.class, true);
    }

    public static void logClear(Context context) {
        PreferencesUtils.listClear(context, "vibrate_log");
    }
}
