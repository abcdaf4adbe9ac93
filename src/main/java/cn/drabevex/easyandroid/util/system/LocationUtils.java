/*
 * Reads and watches the device position through LocationManager, choosing between the GPS and
 * network providers, and computes straight-line distances between coordinate pairs. The one-shot
 * getters return the provider's last cached location and never wait for a new one. The listener
 * variants register the callback for updates and then, when a cached location exists, hand it to
 * the callback at once. Both forms of getLocation prefer GPS when that provider is enabled and
 * otherwise use the network provider. The provider getters first need
 * EasyPermission.hasPermissions to report the coarse and fine location permissions, and return
 * null or do nothing otherwise; any registered callback must later be passed to removeUpdates.
 */
package cn.drabevex.easyandroid.util.system;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import cn.drabevex.easyandroid.easypermission.EasyPermission;

import java.util.List;

/**
 * 定位工具类
 * 
 * 需要权限：<uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"/>或<uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"/>
 *
 */
public class LocationUtils {
    
    /**
     * 使用上一次的位置
     */
    static public Location getLastKnownLocation(Context context){
        if (context == null){
            return null;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A location whose latitude or longitude is exactly 0 is treated as unusable and the next
        // lookup is tried; for example, a GPS reading at (31.2, 0.0) is rejected.
        Location location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (null != location && location.getLatitude() != 0 && location.getLongitude() != 0) {
            return location;
        }
        location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (null != location && location.getLatitude() != 0 && location.getLongitude() != 0) {
            return location;
        }
        // The passive provider's location is returned without the zero check and is null when that
        // provider has nothing cached.
        return mgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    }
    
    /**
     * 去位置设置
     */
    static public void openLocationSetting(Context context){
        // FLAG_ACTIVITY_NEW_TASK lets this be started from an application or service context, not
        // only from an Activity.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    
    /**
     * 移除更新
     */
    static public void removeUpdates(Context context,final LocationListener callback){
        if (context == null){
            return;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Updates stop only if the callback is the same instance that was given to getLocation,
        // getGPSLocation or getNetworkLocation.
        mgr.removeUpdates(callback);
    }
    
    /**
     * 获取位置功能是否开启
     */
    static public boolean isLocationEnable(Context context){
        // True when either provider is enabled; a null context makes both checks false.
        return isGPSLocationEnable(context) || isNetworkLocationEnable(context);
    }
    
    /**
     * 获取位置：<br><br>
     * uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"<br>
     * uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
     */
    static public Location getLocation(Context context){
        // GPS is chosen whenever it is enabled, even if its cached location is null, and in that
        // case the network provider is not consulted.
        if (isGPSLocationEnable(context)) {
            return getGPSLocation(context);
        } else if (isNetworkLocationEnable(context)) {
            return getNetworkLocation(context);
        }else{
            return null;
        }
    }
    
    /**
     * 监听位置变化: <br><br>
     * uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"<br>
     * uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
     */
    static public void getLocation(Context context,final long minTime,final float minDistance,final LocationListener callback){
        // Only one provider is registered: GPS if it is enabled, else network. If neither is
        // enabled, the callback is never called.
        if (isGPSLocationEnable(context)) {
            getGPSLocation(context, minTime, minDistance, callback);
        } else if (isNetworkLocationEnable(context)) {
            getNetworkLocation(context, minTime, minDistance, callback);
        }
    }

    /**
     * 是否有GPS功能
     */
    static public boolean hasGPSLocationProvider(Context context) {
        if (context == null){
            return false;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders lists the providers present on the device whether or not they are
        // enabled, so this answers a different question than isGPSLocationEnable.
        List<String> providers = mgr.getAllProviders();
        if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }
    
    /**
     * GPS开启状态
     */
    static public boolean isGPSLocationEnable(Context context) {
        if (context == null){
            return false;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the provider is switched on in settings, not whether it currently has a
        // location.
        return mgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 使用上一次的位置: <br><br>
     * uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"<br>
     * uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
     */
    static public Location getGPSLocation(Context context){
        if (context == null){
            return null;
        }
        // Both permission names go to EasyPermission.hasPermissions; when it reports false the
        // method returns null without touching LocationManager.
        if (!EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
    
    /**
     * 监听位置变化: <br><br>
     * uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"<br>
     * uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
     */
    static public void getGPSLocation(Context context,final long minTime,final float minDistance, final LocationListener callback){
        if (context == null){
            return;
        }
        if (!EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Updates arrive no more often than every minTime milliseconds and only after a move of
        // minDistance meters. This overload delivers them on the calling thread's Looper, so the
        // caller's thread needs one.
        mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, callback);
        // The cached location is pushed to the callback right after registering, so the caller
        // gets a value before the first real update; with nothing cached, the first call comes
        // from the provider.
        Location location = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(location != null && callback != null){
            callback.onLocationChanged(location);
        }
    }
    
    /**
     * 是否有网络定位功能
     */
    static public boolean hasNetworkLocationProvider(Context context) {
        if (context == null){
            return false;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mgr.getAllProviders();
        // As with the GPS check, this only tells whether the network provider exists, enabled or
        // not.
        if (providers != null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取位置功能是否开启
     */
    static public boolean isNetworkLocationEnable(Context context) {
        if (context == null){
            return false;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 使用上一次的位置: <br><br>
     * uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"<br>
     * uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
     */
    static public Location getNetworkLocation(Context context){
        if (context == null){
            return null;
        }
        // Same permission gate as getGPSLocation: null is returned unless both location
        // permissions are reported.
        if (!EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
    
    /**
     * 监听位置变化: <br><br>
     * uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION"<br>
     * uses-permission android:name="android.permission.ACCESS_FINE_LOCATION"
     */
    static public void getNetworkLocation(Context context,final long minTime,final float minDistance, final LocationListener callback){
        if (context == null){
            return;
        }
        if (!EasyPermission.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Same registration and immediate delivery of the cached location as getGPSLocation, using
        // the network provider.
        mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, callback);
        Location location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(location != null && callback != null){
            callback.onLocationChanged(location);
        }
    }
    
    /**
     * 计算两点直线距离 
     */
    static public double calculateLineDistance(double latitude1, double longitude1,double latitude2, double longitude2) {
        // An empty unit selects the meters branch of the five-argument form.
        return calculateLineDistance(latitude1, longitude1, latitude2, longitude2, "");
    }
    
    /**
     * 计算两点直线距离，unit为"km"时返回千米，否则返回米
     */
    static public double calculateLineDistance(double latitude1, double longitude1,double latitude2, double longitude2,String unit) {
        double lon1 = longitude1 * 0.01745329251994329;
        double lat1 = latitude1 * 0.01745329251994329;
        double lon2 = longitude2 * 0.01745329251994329;
        double lat2 = 0.01745329251994329 * latitude2;
        try {
            double sinLon1 = Math.sin(lon1);
            double sinLat1 = Math.sin(lat1);
            double cosLon1 = Math.cos(lon1);
            double cosLat1 = Math.cos(lat1);
            double sinLon2 = Math.sin(lon2);
            double sinLat2 = Math.sin(lat2);
            double cosLon2 = Math.cos(lon2);
            double cosLat2 = Math.cos(lat2);
            // 两点在单位球上的弦长
            double dx = cosLon1 * cosLat1 - cosLon2 * cosLat2;
            double dy = cosLat1 * sinLon1 - cosLat2 * sinLon2;
            double dz = sinLat1 - sinLat2;
            // Each point is treated as a unit vector (x = cos lon·cos lat, y = cos lat·sin lon, z
            // = sin lat), and chord is the length of their difference. The same point passed twice
            // gives 0, and two opposite points give 2.
            double chord = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // 乘以地球直径（米）
            if ("km".equalsIgnoreCase(unit)) {
                // asin(chord / 2) is half the central angle, so multiplying by the diameter gives
                // the arc length. For example, chord 2 gives asin(1) = π/2, about 2.0015e7 m. "km"
                // is matched ignoring case, and that branch divides by 1000.
                return Math.asin(chord / 2.0) * 1.27420015798544E07 / 1000.0;
            } else {
                return Math.asin(chord / 2.0) * 1.27420015798544E07;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only if the trig block throws, in which case the caller sees 0, the same as for
        // identical points.
        return 0;
    }

}
