/*
 * Hands navigation to an installed map app by starting an ACTION_VIEW intent whose URI carries the
 * destination coordinates and a route mode. goToMapApp checks installed packages through
 * AppUtils.hasInstall in a fixed order, calls the builder for the first one found, and shows a
 * toast when none is installed. Each builder translates the mode integer into that app's own
 * parameter. Coordinates are used as given, except in goToBaiduMapApp, which first passes them
 * through gcj02ToBd09.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.ToastUtils;

/**
 * 地图工具类
 * 
 */
public class MapUtils {
    
    static public void goToMapApp(Context context, String endPointName, double endPointLat,
            double endPointLon, int mode) {
        // Any exception raised while checking packages or launching is swallowed, so the caller
        // gets no result either way.
        try {
            if (AppUtils.hasInstall(context, "com.google.android.apps.maps")) {
                goToGoogleMapApp(context, endPointName, endPointLat, endPointLon, mode);
            } else if (AppUtils.hasInstall(context, "com.autonavi.minimap")) {
                goToAutonaviMapApp(context, endPointName, endPointLat, endPointLon, mode);
            } else if (AppUtils.hasInstall(context, "com.tencent.map")) {
                gotoTencentMapApp(context, endPointName, endPointLat, endPointLon, mode);
            } else if (AppUtils.hasInstall(context, "com.baidu.BaiduMap")) {
                goToBaiduMapApp(context, endPointName, endPointLat, endPointLon, mode);
            } else {
                ToastUtils.show(context, R.string.tips_no_map_app);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 谷歌地图
     */
    static public void goToGoogleMapApp(Context context, String endPointName, double endPointLat,double endPointLon, int mode) {
        // Modes 0, 2 and 3 become d, w and b; any other value, including 1, leaves "mode=" with no
        // letter. endPointName is not placed in this URI.
        String routeMode = "mode=";
        if (mode == 0) {
            routeMode = routeMode + "d";
        }
        if (mode == 2) {
            routeMode = routeMode + "w";
        }
        if (mode == 3) {
            routeMode = routeMode + "b";
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, 
        		Uri.parse("google.navigation:q=" + endPointLat + "," + endPointLon + "&" + routeMode)));
    }
    
    /**
     * 高德地图
     */
    static public void goToAutonaviMapApp(Context context, String endPointName,double endPointLat, double endPointLon, int mode) {
        // mode is inserted unchanged as the t parameter, and the name and coordinates are
        // concatenated as given.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?dname=" + endPointName
        		+ "&dlat=" + endPointLat + "&dlon=" + endPointLon + "&t=" + mode)));
    }
    
    /**
     * 腾讯地图
     */
    static public void gotoTencentMapApp(Context context, String endPointName,double endPointLat, double endPointLon, int mode) {
        // Modes 0 to 3 map to drive, bus, walk and bike; any other value leaves "type=" empty.
        String routeMode = "type=";
        if (mode == 0) {
            routeMode = routeMode + "drive";
        }
        if (mode == 1) {
            routeMode = routeMode + "bus";
        }
        if (mode == 2) {
            routeMode = routeMode + "walk";
        }
        if (mode == 3) {
            routeMode = routeMode + "bike";
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?to=" + endPointName
                + "&tocoord=" + endPointLat + "," + endPointLon + "&" + routeMode)));
    }
    
    /**
     * 百度地图
     */
    static public void goToBaiduMapApp(Context context, String endPointName, double endPointLat,double endPointLon, int mode) {
        // Modes 0 to 3 map to driving, transit, walking and riding; any other value leaves "mode="
        // empty.
        String routeMode = "mode=";
        if (mode == 0) {
            routeMode = routeMode + "driving";
        }
        if (mode == 1) {
            routeMode = routeMode + "transit";
        }
        if (mode == 2) {
            routeMode = routeMode + "walking";
        }
        if (mode == 3) {
            routeMode = routeMode + "riding";
        }
        // The converted pair is in latitude, longitude order, which is the order the destination
        // parameter below uses.
        double[] bd = gcj02ToBd09(endPointLat, endPointLon);
        context.startActivity(new Intent(Intent.ACTION_VIEW, 
        		Uri.parse("baidumap://map/direction?destination=" + bd[0] + "," + bd[1] + "&" + routeMode)));
    }
    
    /**
     * Works in polar form: z is the point's distance from the origin and theta its angle, each
     * nudged by a small sine or cosine term of the scaled coordinate. The point is then rebuilt as
     * Cartesian and shifted by fixed offsets. Input and output are both in (lat, lng) order,
     * although x holds lng internally.
     */
    private static double[] gcj02ToBd09(double lat, double lng){
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        double tempLat = z * Math.sin(theta) + 0.006;
        double tempLon = z * Math.cos(theta) + 0.0065;
        return new double[]{tempLat, tempLon};
    }
}
