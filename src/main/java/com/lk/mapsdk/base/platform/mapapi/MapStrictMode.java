/*
 * Gates SDK error reporting on one process-wide flag. When the flag is on, each
 * strictModeViolation overload turns its input into a MapStrictModeException and throws it. When
 * it is off, the calls return and the violation is dropped.
 */
package com.lk.mapsdk.base.platform.mapapi;

/**
 * 地图严格模式，开启后检测到的错误将以 {@link MapStrictModeException} 直接抛出给上层使用方
 */
public class MapStrictMode {
    /**
     * Volatile, so a value set through the synchronized setter is seen by threads calling the
     * unsynchronized check methods.
     */
    public static volatile boolean enabled = false;

    public static synchronized void setStrictModeEnabled(boolean enabled) {
        MapStrictMode.enabled = enabled;
    }

    public static void strictModeViolation(String violation) {
        if (enabled) throw new MapStrictModeException(violation);
    }

    public static void strictModeViolation(String violation, Throwable t) {
        // The Throwable is rendered with toString, so the message reads like "violation -
        // java.io.IOException: detail".
        if (enabled) throw new MapStrictModeException(String.format("%s - %s", violation, t));
    }

    public static void strictModeViolation(Throwable t) {
        if (enabled) throw new MapStrictModeException(String.format("%s", t));
    }
}
