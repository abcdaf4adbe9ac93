// Stand-in for the LK map SDK's LKMap, the map controller of a MapView. It joins the SDK's own
// pieces as the engine-backed original does: the camera lives in the NativeMap stand-in, the
// overlays in the tree's AnnotationControllerImpl and its managers (sources and layers of the
// Style stand-in), gestures in the tree's MapGestureDetector and MapKeyListener. Camera changes
// apply at once; a snapshot is the MapView drawn into a bitmap (no tiles: no engine).
package com.lk.mapsdk.map.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Arc;
import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.mapapi.annotation.InfoWindow;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.Polygon;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.camera.MapStatus;
import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdate;
import com.lk.mapsdk.map.platform.annotationplug.AnnotationControllerImpl;
import com.lk.mapsdk.map.platform.annotationplug.OnAnnotationClickListener;
import com.lk.mapsdk.map.platform.annotationplug.OnAnnotationDragListener;
import com.lk.mapsdk.map.platform.annotationplug.OnAnnotationLongClickListener;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.maps.MapGestureDetector;
import com.lk.mapsdk.map.platform.maps.MapKeyListener;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.maps.renderer.MapRenderer;
import com.lk.mapsdk.map.platform.maps.widgets.CompassView;

public class LKMap {
    public static int mCurrentMapType = 0;
    public static String customMapStyleId;
    public static boolean useCustomMapStyleFile = false;
    public static String customMapStyleFilePath;
    /** Bits of why the camera last changed (0x1 gesture, 0x10 widget); read and reset by listeners. */
    public static int mMapStatusChangeReason = 0;
    public static int minZoomLevel = 2;
    public static int maxZoomLevel = 22;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public interface OnMarkerClickListener extends OnAnnotationClickListener<Marker> {
    }

    public interface OnCircleClickListener extends OnAnnotationClickListener<Circle> {
    }

    public interface OnPolygonClickListener extends OnAnnotationClickListener<Polygon> {
    }

    public interface OnArcClickListener extends OnAnnotationClickListener<Arc> {
    }

    public interface OnPolylineClickListener extends OnAnnotationClickListener<Polyline> {
    }

    public interface OnMarkerLongClickListener extends OnAnnotationLongClickListener<Marker> {
    }

    public interface OnCircleLongClickListener extends OnAnnotationLongClickListener<Circle> {
    }

    public interface OnPolygonLongClickListener extends OnAnnotationLongClickListener<Polygon> {
    }

    public interface OnArcLongClickListener extends OnAnnotationLongClickListener<Arc> {
    }

    public interface OnPolylineLongClickListener extends OnAnnotationLongClickListener<Polyline> {
    }

    public interface OnMarkerDragListener extends OnAnnotationDragListener<Marker> {
    }

    public interface OnCircleDragListener extends OnAnnotationDragListener<Circle> {
    }

    public interface OnPolygonDragListener extends OnAnnotationDragListener<Polygon> {
    }

    public interface OnArcDragListener extends OnAnnotationDragListener<Arc> {
    }

    public interface OnPolylineDragListener extends OnAnnotationDragListener<Polyline> {
    }

    public interface OnInfoWindowListener {
        void onInfoWindowUpdate(InfoWindow infoWindow);

        void onInfoWindowRemove(InfoWindow infoWindow);
    }

    public interface OnCompassAnimationListener {
        void onCompassAnimationFinished();
    }

    public interface OnFlingListener {
        void onFling();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapMoveListener {
        void onMoveBegin();

        void onMove();

        void onMoveEnd();
    }

    public interface OnRotateListener {
        void onRotateBegin();

        void onRotate();

        void onRotateEnd();
    }

    public interface OnScaleListener {
        void onScaleBegin();

        void onScale();

        void onScaleEnd();
    }

    public interface OnShoveListener {
        void onShoveBegin();

        void onShove();

        void onShoveEnd();
    }

    public final MapView mapView;
    public final MapRenderer renderer;
    public final UiSettings uiSettings;
    public final NativeMap nativeMap;
    public final Style style;
    public final AnnotationControllerImpl annotationController;
    public final MapGestureDetector gestureDetector;
    public final MapKeyListener keyListener;
    public OnMarkerClickListener markerClickListener;

    public LKMap(Context context, MapRenderer renderer, LKMapOptions options, MapView mapView) {
        this.mapView = mapView;
        this.renderer = renderer;
        this.uiSettings = new UiSettings(context.getResources().getDisplayMetrics().density);
        uiSettings.applyOptions(options);
        this.nativeMap = new NativeMap(minZoomLevel, maxZoomLevel);
        this.style = new Style();
        this.annotationController = new AnnotationControllerImpl(mapView, nativeMap, style);
        this.gestureDetector = new MapGestureDetector(context, this, nativeMap, annotationController);
        this.keyListener = new MapKeyListener(this, gestureDetector, nativeMap);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapGestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public MapKeyListener getKeyListener() {
        return keyListener;
    }

    public Style getCurrentMapStyle() {
        return style;
    }

    public CompassView getCompassView() {
        return mapView.getCompassView();
    }

    public int getMapViewWidth() {
        return nativeMap.width;
    }

    public int getMapViewHeight() {
        return nativeMap.height;
    }

    public void resizeView(int width, int height) {
        nativeMap.resizeView(width, height);
    }

    public Overlay addOverlay(Options options) {
        return annotationController.create(options);
    }

    public void removeOverlay(Overlay overlay) {
        annotationController.delete(overlay);
    }

    /** Replaces the marker click listener set before. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        annotationController.removeClickListener(markerClickListener);
        markerClickListener = listener;
        annotationController.addClickListener(listener);
    }

    public InfoWindow getMarkerAssociatedInfoWindow(Marker marker) {
        return marker.getAssociatedInfoWindow();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(nativeMap.getLatLng(), nativeMap.getZoom(), nativeMap.getBearing(), nativeMap.getPitch());
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.center != null) {
            nativeMap.setLatLng(update.center);
        }
        if (update.zoom != null) {
            nativeMap.setZoom(update.zoom);
        }
        if (update.zoomBy != 0) {
            nativeMap.setZoom(nativeMap.getZoom() + update.zoomBy);
        }
        mapView.updateZoomControls();
    }

    /** Without an engine to run the transition, the camera goes to its end at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        nativeMap.cancelTransitions();
        setMapStatus(update);
    }

    public void rotateMap(int bearing, Point focal, int duration) {
        nativeMap.setBearing(bearing, focal.x, focal.y, duration);
    }

    public void snapshot(SnapshotReadyCallback callback) {
        if (mapView.getWidth() <= 0 || mapView.getHeight() <= 0) {
            callback.onSnapshotReady(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("lkmap_latitude", nativeMap.latitude);
        outState.putDouble("lkmap_longitude", nativeMap.longitude);
        outState.putDouble("lkmap_zoom", nativeMap.zoom);
        outState.putDouble("lkmap_bearing", nativeMap.bearing);
        outState.putDouble("lkmap_pitch", nativeMap.pitch);
        uiSettings.saveState(outState);
    }

    public void onRestoreInstanceState(Bundle savedState) {
        nativeMap.setLatLng(new LatLng(savedState.getDouble("lkmap_latitude"), savedState.getDouble("lkmap_longitude")));
        nativeMap.setZoom(savedState.getDouble("lkmap_zoom", minZoomLevel));
        nativeMap.setBearing(savedState.getDouble("lkmap_bearing"), 0, 0, 0);
        nativeMap.setPitch(savedState.getDouble("lkmap_pitch"), 0);
        uiSettings.restoreState(savedState);
    }

    public void onLowMemory() {
        // The engine's tile caches are what a low-memory call trims; without the engine there are none.
    }

    public void onDestroy() {
        gestureDetector.cancelAnimators();
        annotationController.destory();
        style.clear();
    }
}
