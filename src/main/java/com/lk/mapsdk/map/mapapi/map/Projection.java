package com.lk.mapsdk.map.mapapi.map;

import android.graphics.Point;
import android.graphics.PointF;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.platform.maps.NativeMap;

/**
 * 地图坐标变换器。
 *
 * <p>
 * 用于经纬度坐标LatLng与地图屏幕像素坐标Point之间的转换。
 * </p>
 *
 */
public class Projection {
    /**
     * Null when the map is not initialised. Every method checks it before use.
     */
    public final NativeMap nativeMapView;

    public Projection(NativeMap nativeMapView) {
        this.nativeMapView = nativeMapView;
    }

    /**
     * 获取当前地图上某一指定像素点的地理坐标。
     *
     * @param point
     *            此参数表示地图屏幕上的一个点，以给定屏幕左上角为原点，
     *            向右为 x 轴的正方向，向下为 y 轴的正方向，即定义地图屏幕左上角坐标为 (0,0)。
     * @return LatLng 对应给定屏幕点的地理坐标，地图未初始化时返回 null。
     */
    public LatLng fromScreenLocation(Point point) {
        if (nativeMapView == null)
            return null;
        // Screen origin is the top-left corner, with y growing downward.
        PointF pf = new PointF(point.x, point.y);
        return nativeMapView.latLngForPixel(pf);

    }

    /**
     * 将地理坐标转换为屏幕像素坐标点。
     *
     * @param latLng
     *            需要转换的地理坐标。
     * @return Point 对应给定地理坐标的屏幕坐标点，地图未初始化时返回 null。
     */
    public Point toScreenLocation(LatLng latLng){
        if(nativeMapView == null)
            return null;
        PointF pointF = nativeMapView.pixelForLatLng(latLng);
        // The int casts truncate toward zero. For example, (12.9, -3.7) becomes (12, -3).
        return new Point((int)pointF.x,(int) pointF.y);
    }

    /**
     * 获取当前地图某纬度一个像素的代表的实际距离值(米)。
     *
     * @param latitude
     *            某纬度值。
     * @return 距离值（ 单位：米 ），地图未初始化时返回 Double.MAX_VALUE。
     */
    public double getMetersPerPixelAtLatitude(double latitude){
        if(nativeMapView == null){
            LKMapSDKLog.dforce("Projection","Map not init, get result error");
            // A sentinel instead of null. Callers that scale by it get Infinity, for example 2 *
            // Double.MAX_VALUE.
            return Double.MAX_VALUE;
        }
        return nativeMapView.getMetersPerPixelAtLatitude(latitude);
    }

}
