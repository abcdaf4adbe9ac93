/*
 * Moves a marker icon along a polyline path in steps. startSmoothMoving adds the polyline overlay,
 * creates a GeoJSON source and, when an icon is given, a symbol layer drawing that icon. It then
 * posts moveTask on a Handler. Each run splits the current path segment into stepCount evenly
 * spaced points, jumps the source to the next one through a zero-duration ValueAnimator whose
 * updateListener writes a GeoJSON Point, and reposts itself after stepDuration. Progress lives in
 * segmentIndex, stepIndex, stepCount and segmentPoints, shared across runs; onDestory stops the
 * runs and removes what was added to the style.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.animation.LinearInterpolator;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.options.PolylineOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.SmoothMoveOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.DistanceUtils;
import com.lk.mapsdk.map.platform.utils.GeoJsonDataUtils;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.util.ArrayList;
import java.util.List;

public final class SmoothMoveController {

    public final SmoothMoveOptions options;
    public final LKMap map;
    public String  layerId;
    public String  sourceId;

    public Style style;
    public String iconId;

    public ValueAnimator animator;
    public LatLng lastLatLng;
    /**
     * Coordinates of the first feature's LineString; segment i runs from point i to point i + 1.
     */
    public List<Point> pathPoints;
    /**
     * Interpolated positions for the current segment; null or empty tells the next run to compute
     * them for segmentIndex.
     */
    public List<LatLng> segmentPoints;
    /**
     * Index in pathPoints of the current segment's start point; moving stops once it reaches the
     * last point.
     */
    public int segmentIndex = 0;
    /**
     * Index in segmentPoints of the position the next run moves to.
     */
    public int stepIndex = 0;
    /**
     * Number of positions in the current segment; 0 means no segment has been split yet, so the
     * advance-to-next-segment check is skipped.
     */
    public int stepCount;
    /**
     * Divisor for the segment distance, in the same unit that DistanceUtils.GetDistance returns.
     */
    public int stepLength;
    /**
     * Delay in milliseconds passed to postDelayed between runs.
     */
    public int stepDuration;


    public final PolylineOptions polylineOptions;
    public GeoJsonSource source;
    public Handler handler;
    public Runnable moveTask;

    /**
     * Set first in onDestory so that a run already dequeued returns at once instead of
     * rescheduling.
     */
    public boolean destroyed;


    public SmoothMoveController(LKMap map, SmoothMoveOptions smoothMoveOptions) {
        this.map = map;
        options = smoothMoveOptions;

        polylineOptions = smoothMoveOptions.getPolylineOptions();
        stepLength = smoothMoveOptions.getAnimationStepLength();
        stepDuration = smoothMoveOptions.getAnimationStepDuration();
    }

    public final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Copied to a local so a source cleared after the null check cannot be used.
            LatLng value = (LatLng) animation.getAnimatedValue();
            GeoJsonSource temp = source;
            if(temp != null) {
                temp.setGeoJson(Point.fromLngLat(value.getLongitude(), value.getLatitude()));
            }
        }
    };
    /**
     * Linear interpolation of both coordinates; for example, fraction 0.5 from latitude 10 to 20
     * gives 15.
     */
    public static final TypeEvaluator<LatLng> latLngEvaluator = new TypeEvaluator<LatLng>() {

        // One instance is reused by every evaluate call, so a returned LatLng changes on the next
        // call.
        private final LatLng result = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            result.setLatitude(startValue.getLatitude()
                    + (endValue.getLatitude() - startValue.getLatitude()) * fraction);
            result.setLongitude(startValue.getLongitude()
                    + (endValue.getLongitude() - startValue.getLongitude()) * fraction);
            return result;
        }
    };

    public void onDestory(){
        destroyed = true;
        if((handler != null) && (moveTask != null)) {
            // A null token removes every pending callback and message on this handler, not only
            // moveTask.
            handler.removeCallbacksAndMessages(null);
        }

        if(animator != null) {
            animator.cancel();
        }

        if(pathPoints != null) {
            pathPoints.clear();
            pathPoints = null;
        }

        // style is only set once startSmoothMoving has passed its checks, and the removals run
        // only on a fully loaded style.
        if((style != null) && (style.isFullyLoaded())) {
            style.removeLayer(layerId);
            style.removeSource(sourceId);
            style.removeImage(iconId);
        }
    }

    public void startSmoothMoving(){
        map.addOverlay(polylineOptions);

        // The point list becomes a FeatureCollection JSON string; its first feature supplies the
        // path and the whole collection seeds the source.
        String featureJson = GeoJsonDataUtils.getLinegFeatureCollection(polylineOptions.getPoints());
        FeatureCollection featureCollection = FeatureCollection.fromJson(featureJson);
        List<Feature> features = featureCollection.features();
        if (features == null) {
            LKMapSDKLog.e("SmoothMoveController","No line points data, must be applied");
            return;
        }

        Feature featureStart = features.get(0);
        LineString geometry = (LineString) featureStart.geometry();
        if (geometry == null) {
            LKMapSDKLog.e("SmoothMoveController","get line geometry data failed");
            return;
        }

        pathPoints = geometry.coordinates();
        if((map == null) || (map.getCurrentMapStyle() == null)) {
            LKMapSDKLog.e("SmoothMoveController","Map is not valid, can not start smooth moving");
            return;
        }

        style = map.getCurrentMapStyle();

        sourceId = MapIdCreator.createId("dot-source-id_");
        source = new GeoJsonSource(sourceId, featureCollection);
        // Until the first run, the source holds the line geometry; updateListener then replaces it
        // with a single Point.
        style.addSource(source);

        // Without an icon the source is still added and moving still runs, but no layer draws it.
        if(options.getMarkerIcon() == null) {
            LKMapSDKLog.e("SmoothMoveController","Marker icon is null, must be applied");
        } else {
            iconId = MapIdCreator.createId("moving-pink-dot_");
            style.addImage(iconId, options.getMarkerIcon().getBitmap());

            layerId = MapIdCreator.createId("symbol-layer-id_");
            SymbolLayer movePinkDotSymbol = new SymbolLayer(layerId, sourceId).withProperties(
                    PropertyFactory.iconImage(iconId),
                    PropertyFactory.iconSize(1.0f),
                    PropertyFactory.iconIgnorePlacement(true),
                    PropertyFactory.iconAllowOverlap(true)
            );

            style.addLayer(movePinkDotSymbol);
        }

        // Handler() binds to the calling thread's Looper, so every run of moveTask happens on that
        // thread.
        handler = new Handler();
        // Moves the marker one step along the current path segment, then reschedules itself
        moveTask = new Runnable() {
            @Override
            public void run() {
                if(destroyed) {
                    return;
                }

                // Only while a segment remains after segmentIndex; when this fails no repost
                // happens and moving ends.
                if (pathPoints.size() - 1 > segmentIndex) {
                    // All positions of the segment were used, so move to the next segment and
                    // clear state so it is split anew.
                    if (stepCount > 0 && stepIndex >= stepCount) {
                        segmentIndex++;

                        stepCount = 0;
                        stepIndex = 0;
                        if(segmentPoints != null) {
                            segmentPoints.clear();
                        }
                    }

                    if(segmentPoints == null || segmentPoints.isEmpty()) {
                        segmentPoints = null;
                        // After the last segment segmentIndex + 1 is past the end, segmentPoints
                        // stays null and the run returns below without reposting.
                        if (pathPoints != null && (pathPoints.size() > segmentIndex + 1)) {
                            Point endPoint = pathPoints.get(segmentIndex + 1);
                            Point startPoint = pathPoints.get(segmentIndex);

                            LatLng to = new LatLng(endPoint.latitude(), endPoint.longitude());
                            LatLng from = new LatLng(startPoint.latitude(), startPoint.longitude());
                            double deltaLatitude = to.getLatitude() - from.getLatitude();
                            double deltaLongitude = to.getLongitude() - from.getLongitude();
                            // The number of steps is the distance over stepLength, rounded down.
                            // For example, 250 / 100 gives 2 steps. A segment shorter than
                            // stepLength still gets 1 step, which lands on the segment's end.
                            stepCount = Math.max(1, (int) (DistanceUtils.GetDistance(from.getLatitude(), from.getLongitude(),
                                    to.getLatitude(), to.getLongitude()) / stepLength));
                            // Per-step deltas: with 2 steps from longitude 0 to 4, each step adds
                            // 2, so positions are 2 and 4, ending exactly on the segment's end.
                            deltaLongitude = deltaLongitude / stepCount;
                            deltaLatitude = deltaLatitude / stepCount;
                            // Vertical segments are marked with Double.MAX_VALUE
                            double slope = to.getLongitude() == from.getLongitude() ? Double.MAX_VALUE : (to.getLatitude() - from.getLatitude()) / (to.getLongitude() - from.getLongitude());

                            segmentPoints = new ArrayList<>();
                            for (int k = 0; k < stepCount; k++) {
                                LatLng latLng = new LatLng();
                                // Zero slope means equal latitudes, so only longitude changes; the
                                // other branches hold one or both coordinates in the same way.
                                if (0.0 == slope) {
                                    latLng.setLongitude(startPoint.longitude() + (k + 1) * deltaLongitude);
                                    latLng.setLatitude(startPoint.latitude());
                                } else if (Double.MAX_VALUE == slope) {
                                    latLng.setLongitude(startPoint.longitude());
                                    latLng.setLatitude(startPoint.latitude() + (k + 1) * deltaLatitude);
                                } else {
                                    latLng.setLatitude(startPoint.latitude() + deltaLatitude * (k + 1));
                                    latLng.setLongitude(startPoint.longitude() + deltaLongitude * (k + 1));
                                }
                                segmentPoints.add(latLng);
                            }
                        }
                    }

                    LatLng point = null;
                    // stepIndex stays below stepCount because the segment advances once it reaches
                    // stepCount.
                    if((segmentPoints != null) && (!segmentPoints.isEmpty()) && (stepIndex >= 0)) {
                        point = segmentPoints.get(stepIndex);
                    }

                    if (point == null) {
                        return;
                    }

                    if ((animator != null) && (animator.isStarted())) {
                        // Keeps the animator's current position so a later segment starts from
                        // where the marker is.
                        lastLatLng = (LatLng) animator.getAnimatedValue();
                        animator.cancel();
                    }

                    if((pathPoints != null) && (!pathPoints.isEmpty())) {
                        Point initPointEntity = pathPoints.get(0);
                        LatLng startValue;
                        // On the first segment, or with no saved position, the move starts from
                        // the path's first point.
                        if (segmentIndex == 0 || lastLatLng == null) {
                            startValue = new LatLng(initPointEntity.latitude(), initPointEntity.longitude());

                        } else {
                            startValue = lastLatLng;
                        }

                        // Duration 0 makes the animator jump to the end value, so the marker moves
                        // once per run and stepDuration sets the pace.
                        animator = ObjectAnimator.ofObject(
                                latLngEvaluator, startValue,
                                new LatLng(point.getLatitude(), point.getLongitude())).setDuration(0);

                        animator.setInterpolator(new LinearInterpolator());
                        animator.addUpdateListener(updateListener);
                        animator.start();
                    }
                    stepIndex++;
                    // Reposts this same Runnable, which carries progress forward through the
                    // shared fields.
                    handler.postDelayed(this, stepDuration);
                }
            }
        };
        handler.post(moveTask);
    }
}
