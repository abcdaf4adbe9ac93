// Stand-in for the LK map SDK's AnnotationManager (shaped as the Mapbox annotation plugin's): one
// GeoJSON source and one layer in the style per kind of overlay. The overlays are kept by id;
// updateSource() writes them into the source as features, and queryRenderedFeatures() finds the
// topmost overlay under a screen point by projecting them with the NativeMap. The subclasses in
// the SDK's tree name the same fields and hooks differently, so each name is given here: the
// overlay maps, the property maps and the flag maps are one object each.
package com.lk.mapsdk.map.platform.annotationplug;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.geojson.Polygon;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The overlays are kept by id in insertion order. When several overlays hold a pixel,
 * queryRenderedFeatures returns the last one in that order, which is also the last feature
 * updateSource writes. ensureInitialized adds the source and layer only when the style is fully
 * loaded and the source id is not in it yet. It then applies the constant properties and the
 * current filter before writing features. Until that has happened, updateSource does nothing. Hit
 * testing projects the geometries through the NativeMap on each call. Points use a box sized by
 * the icon, the circle radius or HIT_SLOP. Lines use the distance to each segment, and polygons
 * use even-odd ray casting over their rings.
 */
public abstract class AnnotationManager {
    /** Touch slop around lines and point overlays, in pixels. */
    public static final float HIT_SLOP = 10;

    public final NativeMap mNativeMap;
    public Style style;
    public final CoreElementProvider<? extends Layer> coreElementProvider;
    public final String belowLayerId;
    public final GeoJsonOptions geoJsonOptions;
    public GeoJsonSource geoJsonSource;
    public Layer layer;

    public final Map<Long, Overlay> annotations = new LinkedHashMap<>();
    public final Map<Long, Overlay> overlayLongSparseArray = annotations;
    public final Map<Long, Overlay> overlayMap = annotations;
    public final Map<Long, Overlay> idOverlayMap = annotations;

    public final Map<String, PropertyValue> constantProperties = new LinkedHashMap<>();
    public final Map<String, PropertyValue> propertyMap = constantProperties;
    public final Map<String, PropertyValue> propertyUseMarks = constantProperties;
    public final Map<String, PropertyValue> constantPropertyUsageMap = constantProperties;

    public final Map<String, Boolean> isPropertyCreating = new LinkedHashMap<>();
    public final Map<String, Boolean> propertyMarks = isPropertyCreating;
    public final Map<String, Boolean> usedDataDrivenProperties = isPropertyCreating;
    public final Map<String, Boolean> dataDrivenPropertyUsageMap = isPropertyCreating;
    public final Map<String, Boolean> propertyUsageMap = isPropertyCreating;

    public Expression filter;
    public Expression featureFilter;
    public Expression layerFilter;

    public final List<OnAnnotationClickListener> clickListeners = new ArrayList<>();
    public final List<OnAnnotationLongClickListener> longClickListeners = new ArrayList<>();
    public final List<OnAnnotationDragListener> dragListeners = new ArrayList<>();

    public AnnotationManager(NativeMap nativeMap, Style style, CoreElementProvider<? extends Layer> coreElementProvider,
                             String belowLayerId, GeoJsonOptions geoJsonOptions) {
        this.mNativeMap = nativeMap;
        this.style = style;
        this.coreElementProvider = coreElementProvider;
        this.belowLayerId = belowLayerId;
        this.geoJsonOptions = geoJsonOptions;
        ensureInitialized();
    }

    /** Puts this manager's source and layer into the style when they are not there yet. */
    public void ensureInitialized() {
        if (style == null || !style.isFullyLoaded() || style.getSource(coreElementProvider.getSourceId()) != null) {
            return;
        }
        geoJsonSource = coreElementProvider.getSource(geoJsonOptions);
        layer = coreElementProvider.getLayer();
        style.addSource(geoJsonSource);
        if (belowLayerId == null) {
            style.addLayer(layer);
        } else {
            style.addLayerBelow(layer, belowLayerId);
        }
        isPropertyCreating.clear();
        initializeDataDrivenPropertyMap();
        resetPropertyFlags();
        resetUsedProperties();
        layer.setProperties(constantProperties.values().toArray(new PropertyValue[0]));
        Expression current = currentFilter();
        if (current != null) {
            setFilter(current);
        }
        updateSource();
    }

    public void prepareCreate() {
        ensureInitialized();
    }

    public void ensureLayerInitialized() {
        ensureInitialized();
    }

    public Expression currentFilter() {
        return featureFilter != null ? featureFilter : layerFilter != null ? layerFilter : filter;
    }

    /** Writes every overlay into the source as a feature of its geometry and properties. */
    public void updateSource() {
        if (geoJsonSource == null) {
            return;
        }
        List<Feature> features = new ArrayList<>();
        for (Overlay overlay : annotations.values()) {
            if (overlay.mGeometry == null) {
                continue;
            }
            features.add(Feature.fromGeometry(overlay.mGeometry, overlay.getFeature()));
            applyJsonProperties(overlay.getFeature());
            enableDataDrivenProperties(overlay.getFeature());
            setDataDrivenPropertiesUsed(overlay.getFeature());
        }
        geoJsonSource.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    public void refreshSource() {
        updateSource();
    }

    public void updateMapStyle(Style style) {
        this.style = style;
        ensureInitialized();
    }

    public void stopDragging() {
        // A drag in progress belongs to DraggableAnnotationController, which finishes it itself.
    }

    public abstract <T extends Overlay> T create(Options options);

    public abstract <T extends Overlay> List<T> create(List<? extends Options> options);

    public abstract void update(Overlay overlay);

    public abstract void update(List<? extends Overlay> overlays);

    public abstract void delete(Overlay overlay);

    public abstract void delete(List<? extends Overlay> overlays);

    public void deleteAll() {
        annotations.clear();
        updateSource();
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
        if (layer != null) {
            layer.setFilter(filter);
        }
    }

    public String getFeatureIdKey() {
        return Overlay.ID_KEY;
    }

    public String getAnnotationIdKey() {
        return getFeatureIdKey();
    }

    public String getIdKey() {
        return getFeatureIdKey();
    }

    // The hooks below are the same hook under the names the subclasses use: the subclass binds
    // data-driven layer properties to the feature properties it finds.

    public void initializeDataDrivenPropertyMap() {
    }

    public void resetPropertyFlags() {
    }

    public void resetUsedProperties() {
    }

    public void applyJsonProperties(JsonObject properties) {
    }

    public void enableDataDrivenProperties(JsonObject properties) {
    }

    public void setDataDrivenPropertiesUsed(JsonObject properties) {
    }

    public void onDestroy() {
        if (style != null && layer != null) {
            style.removeLayer(layer);
            style.removeSource(coreElementProvider.getSourceId());
        }
        annotations.clear();
        clickListeners.clear();
        longClickListeners.clear();
        dragListeners.clear();
    }

    public void addClickListener(OnAnnotationClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(OnAnnotationClickListener listener) {
        clickListeners.remove(listener);
    }

    public void addLongClickListener(OnAnnotationLongClickListener listener) {
        longClickListeners.add(listener);
    }

    public void removeLongClickListener(OnAnnotationLongClickListener listener) {
        longClickListeners.remove(listener);
    }

    public void addDragListener(OnAnnotationDragListener listener) {
        dragListeners.add(listener);
    }

    public void removeDragListener(OnAnnotationDragListener listener) {
        dragListeners.remove(listener);
    }

    public List<OnAnnotationClickListener> getClickListeners() {
        return clickListeners;
    }

    public List<OnAnnotationLongClickListener> getLongClickListeners() {
        return longClickListeners;
    }

    public List<OnAnnotationDragListener> getDragListeners() {
        return dragListeners;
    }

    /** The overlay drawn last (topmost) whose shape on screen holds the pixel, or null. */
    public Overlay queryRenderedFeatures(PointF pixel) {
        Overlay hit = null;
        for (Overlay overlay : annotations.values()) {
            if (overlay.mGeometry != null && contains(overlay, pixel)) {
                hit = overlay;
            }
        }
        return hit;
    }

    public boolean contains(Overlay overlay, PointF pixel) {
        Geometry geometry = overlay.mGeometry;
        if (geometry instanceof Point) {
            PointF p = toPixel((Point) geometry);
            float halfWidth = HIT_SLOP;
            float halfHeight = HIT_SLOP;
            JsonObject properties = overlay.getFeature();
            if (overlay instanceof Marker && ((Marker) overlay).getIcon() != null) {
                Bitmap icon = ((Marker) overlay).getIcon().getBitmap();
                float size = properties.has("icon-size") ? properties.get("icon-size").getAsFloat() : 1;
                halfWidth = icon.getWidth() * size / 2;
                halfHeight = icon.getHeight() * size / 2;
                // The icon's anchor is the side of the icon that sits on the position.
                String anchor = properties.has("icon-anchor") && !properties.get("icon-anchor").isJsonNull()
                        ? properties.get("icon-anchor").getAsString() : "center";
                p.x += anchor.contains("left") ? halfWidth : anchor.contains("right") ? -halfWidth : 0;
                p.y += anchor.startsWith("top") ? halfHeight : anchor.startsWith("bottom") ? -halfHeight : 0;
            } else if (properties.has("circle-radius")) {
                halfWidth = halfHeight = properties.get("circle-radius").getAsFloat();
            }
            return Math.abs(pixel.x - p.x) <= halfWidth && Math.abs(pixel.y - p.y) <= halfHeight;
        }
        if (geometry instanceof LineString) {
            List<Point> points = ((LineString) geometry).coordinates();
            for (int i = 1; i < points.size(); i++) {
                if (distanceToSegment(pixel, toPixel(points.get(i - 1)), toPixel(points.get(i))) <= HIT_SLOP) {
                    return true;
                }
            }
            return false;
        }
        if (geometry instanceof Polygon) {
            List<List<Point>> rings = ((Polygon) geometry).coordinates();
            boolean inside = false;
            for (List<Point> ring : rings) {
                if (ringContains(ring, pixel)) {
                    inside = !inside;
                }
            }
            return inside;
        }
        return false;
    }

    public PointF toPixel(Point point) {
        return mNativeMap.pixelForLatLng(new LatLng(point.latitude(), point.longitude()));
    }

    public boolean ringContains(List<Point> ring, PointF pixel) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = toPixel(ring.get(i));
            PointF b = toPixel(ring.get(j));
            if ((a.y > pixel.y) != (b.y > pixel.y) && pixel.x < (b.x - a.x) * (pixel.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static double distanceToSegment(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }
}
