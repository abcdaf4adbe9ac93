// Stand-in for the LK map SDK's NativeMap, the Java side of its native engine: here it keeps the
// camera (centre, zoom, bearing, pitch) and the view size itself and projects with Web Mercator
// (512-pixel world at zoom 0). Moves take effect at once; nothing is drawn.
package com.lk.mapsdk.map.platform.maps;

import android.graphics.PointF;

import com.lk.mapsdk.base.mapapi.model.LatLng;

public class NativeMap {
    public static final double TILE_SIZE = 512;
    public static final double MAX_LATITUDE = 85.05112877980659;
    public static final double EARTH_RADIUS = 6378137.0;

    public double latitude;
    public double longitude;
    public double zoom;
    public double bearing;
    public double pitch;
    public double minZoom;
    public double maxZoom;
    public int width;
    public int height;
    public boolean gestureInProgress;
    public String styleJson;

    public NativeMap(double minZoom, double maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.zoom = minZoom;
    }

    public void resizeView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public double worldSize() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    /** World pixel of a position at the current zoom. */
    public double[] project(double lat, double lng) {
        double clamped = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        double x = (lng + 180) / 360 * worldSize();
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
        return new double[]{x, y};
    }

    public LatLng unproject(double x, double y) {
        double lng = x / worldSize() * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    public PointF pixelForLatLng(LatLng latLng) {
        double[] center = project(latitude, longitude);
        double[] p = project(latLng.getLatitude(), latLng.getLongitude());
        double dx = p[0] - center[0];
        double dy = p[1] - center[1];
        double rad = Math.toRadians(-bearing);
        return new PointF((float) (width / 2.0 + dx * Math.cos(rad) - dy * Math.sin(rad)),
                (float) (height / 2.0 + dx * Math.sin(rad) + dy * Math.cos(rad)));
    }

    public LatLng latLngForPixel(PointF pixel) {
        double dx = pixel.x - width / 2.0;
        double dy = pixel.y - height / 2.0;
        double rad = Math.toRadians(bearing);
        double[] center = project(latitude, longitude);
        return unproject(center[0] + dx * Math.cos(rad) - dy * Math.sin(rad), center[1] + dx * Math.sin(rad) + dy * Math.cos(rad));
    }

    public double getMetersPerPixelAtLatitude(double lat) {
        return Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS / worldSize();
    }

    public void setLatLng(LatLng latLng) {
        latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latLng.getLatitude()));
        longitude = latLng.getLongitude();
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public void cancelTransitions() {
        // Transitions are applied at once, so none is ever pending.
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    /** Zooms keeping the position under focalPoint (the centre when null) where it is. */
    public void setZoom(double zoom, PointF focalPoint, long duration) {
        if (focalPoint == null) {
            setZoom(zoom);
            return;
        }
        LatLng anchor = latLngForPixel(focalPoint);
        setZoom(zoom);
        PointF moved = pixelForLatLng(anchor);
        moveBy(focalPoint.x - moved.x, focalPoint.y - moved.y, 0);
    }

    /** Moves the map content by the given screen offset. */
    public void moveBy(double offsetX, double offsetY, long duration) {
        setLatLng(latLngForPixel(new PointF((float) (width / 2.0 - offsetX), (float) (height / 2.0 - offsetY))));
    }

    public double getBearing() {
        return bearing;
    }

    /**
     * Here focalX, focalY and duration are ignored, so the map turns about the view centre. The
     * SDK's engine turns it about the given focal point.
     */
    public void setBearing(double bearing, float focalX, float focalY, long duration) {
        this.bearing = ((bearing % 360) + 360) % 360;
    }

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch, long duration) {
        this.pitch = Math.max(0, Math.min(85, pitch));
    }

    public void setGestureInProgress(boolean inProgress) {
        gestureInProgress = inProgress;
    }

    public void setStyleJson(String styleJson) {
        this.styleJson = styleJson;
    }
}
