// Stand-in for the Google Maps SDK's GoogleMap: it keeps the camera, the markers, polylines and
// circles the app adds, the my-location flag and the marker-click listener; it hands a tap on a
// marker's icon to the listener (positions projected to the MapView's pixels: Web Mercator,
// 256 dp for the world at zoom 0, the camera's target at the view's centre) and snapshots what
// the view draws. It draws no tiles; animations end at once.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMarkerClickListener onMarkerClickListener;
    private boolean myLocationEnabled;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only a flag here: there is no location-permission check and no location dot. The SDK
        // throws SecurityException when this is enabled without a granted location permission.
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * What the view draws (no tiles), or null while it has no size; handed over on the main
     * thread after the call returns.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** The camera's target and zoom, as MapView saves them. */
    double[] camera() {
        return new double[]{target.latitude, target.longitude, zoom};
    }

    /**
     * The topmost marker (the last added) whose icon covers the point gets the click.
     */
    void onTap(float x, float y) {
        double[] centre = world(target);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            BitmapDescriptor icon = marker.getOptions().getIcon();
            // A marker with no icon can never be tapped here. The SDK draws a default pin for it,
            // and that pin takes taps.
            if (icon == null) {
                continue;
            }
            double[] point = world(marker.getPosition());
            double left = point[0] - centre[0] + view.getWidth() / 2.0 - marker.getOptions().getAnchorU() * icon.getWidth();
            double top = point[1] - centre[1] + view.getHeight() / 2.0 - marker.getOptions().getAnchorV() * icon.getHeight();
            if (x >= left && x <= left + icon.getWidth() && y >= top && y <= top + icon.getHeight()) {
                if (onMarkerClickListener != null) {
                    // The listener's result is ignored. In the SDK, false lets the default run:
                    // the camera centres on the marker and its info window opens.
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }

    /** A position in pixels of the Web Mercator world at the camera's zoom. */
    private double[] world(LatLng latLng) {
        double size = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return new double[]{(latLng.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }
}
