/*
 * Reads and writes the last user position in the preferences, and wraps the library's distance in
 * kilometres. checkLatLng tells a real position apart from the 0,0 that an unset preference gives.
 */
package cn.drabevex.earthquake.util;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.LocationUtils;

/**
 * The user's last position (GCJ-02, kept in the preferences "user_lat" and "user_lng", 0 until
 * known) and the distance between two positions.
 */
public class LocationUtils2 {

    /**
     * A position on the globe, not 0,0 (what an unknown position reads as).
     */
    public static boolean checkLatLng(double lat, double lng) {
        // Examples: (0, 0) is false and (91, 10) is false, while (0, 10) is true, because only
        // both values being zero together is rejected.
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && !(lat == 0 && lng == 0);
    }

    public static double getUserLat(Context context) {
        return PreferencesUtils.get(context, "user_lat", 0d);
    }

    public static void setUserLat(Context context, double lat) {
        PreferencesUtils.set(context, "user_lat", lat);
    }

    public static double getUserLng(Context context) {
        return PreferencesUtils.get(context, "user_lng", 0d);
    }

    public static void setUserLng(Context context, double lng) {
        PreferencesUtils.set(context, "user_lng", lng);
    }

    /**
     * Great-circle distance in kilometres.
     */
    public static double calculateLineDistance(double lat1, double lng1, double lat2, double lng2) {
        // Each point's latitude comes before its longitude.
        return LocationUtils.calculateLineDistance(lat1, lng1, lat2, lng2, "km");
    }
}
