// Stand-in for AMap's Projection: Web Mercator from the camera of the moment, 256 px (times the
// screen density) for the world at zoom 0, the camera's target at the view's centre.
package com.amap.api.maps;

import android.graphics.Point;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final View view;
    private final CameraPosition camera;

    Projection(View view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    public Point toScreenLocation(LatLng latLng) {
        double[] point = world(latLng);
        double[] centre = world(camera.target);
        return new Point((int) Math.round(point[0] - centre[0] + view.getWidth() / 2.0), (int) Math.round(point[1] - centre[1] + view.getHeight() / 2.0));
    }

    private double[] world(LatLng latLng) {
        double size = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }
}
