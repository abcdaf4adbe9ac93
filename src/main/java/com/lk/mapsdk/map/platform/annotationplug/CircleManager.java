/*
 * Manages circle annotations held in overlayLongSparseArray, which is shared with the
 * AnnotationManager base class. Circles can be built from CircleOptions, from a list of options,
 * from a GeoJSON FeatureCollection, or from its JSON string. Each feature-collection path converts
 * its features to CircleOptions and then funnels into create(Options). That method stores each
 * circle's styling as properties on a JsonObject feature and registers the circle in the map.
 * Every create, update or delete path that changes the map then calls super.updateSource().
 * Layer-wide settings such as pitch, translate and filter are written straight to the layer; pitch
 * and translate settings are also recorded in propertyMap.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.mapapi.annotation.options.CircleOptions;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for circle annotations.
 */
public class CircleManager extends AnnotationManager {

    /**
     * These keys serve two roles: each is a property name inside a circle's JsonObject feature,
     * and each is the name read back by Expression.get when a layer property is switched to
     * per-feature values.
     */
    public static final String PROPERTY_IS_DRAGGABLE = "is-draggable";
    /**
     * 圆的半径
     */
    public static final String PROPERTY_CIRCLE_RADIUS = "circle-radius";
    /**
     * 圆的颜色
     */
    public static final String PROPERTY_CIRCLE_COLOR = "circle-color";
    /**
     * 圆的模糊度
     */
    public static final String PROPERTY_CIRCLE_BLUR = "circle-blur";
    /**
     * 圆的透明度
     */
    public static final String PROPERTY_CIRCLE_OPACITY = "circle-opacity";
    /**
     * 圆描边的宽度
     */
    public static final String PROPERTY_CIRCLE_STROKE_WIDTH = "circle-stroke-width";
    /**
     * 圆描边的色值
     */
    public static final String PROPERTY_CIRCLE_STROKE_COLOR = "circle-stroke-color";
    /**
     * 圆描边的透明度
     */
    public static final String PROPERTY_CIRCLE_STROKE_OPACITY = "circle-stroke-opacity";

    /**
     * Create a circle manager for managing circle annotations.
     *
     * @param nativeMap           the map
     * @param style               the style
     */
    public CircleManager(NativeMap nativeMap, Style style) {
        // Each manager gets its own new CircleElementProvider; the two trailing arguments are
        // passed as null.
        super(nativeMap, style, new CircleElementProvider(), null, null);
    }

    /**
     * Create circles from a GeoJSON feature collection string.
     *
     * @param overlaysList a GeoJSON feature collection describing the circles to create
     * @return the list of the created circles
     */
    public List<Circle> create(String overlaysList) {
        // The string is parsed whole before any circle is built, so malformed JSON fails here and
        // nothing is created.
        FeatureCollection featureCollection = FeatureCollection.fromJson(overlaysList);
        return create(featureCollection);
    }

    @Override
    public void onDestroy() {
        // Do nothing
    }

    @Override
    public void initializeDataDrivenPropertyMap() {
        // Every data-driven key starts at false; enableDataDrivenProperties later calls
        // get(...).equals(false) on these entries, so each key must be present before that runs or
        // the call on a null Boolean would throw.
        isPropertyCreating.put(PROPERTY_CIRCLE_RADIUS, false);
        isPropertyCreating.put(PROPERTY_CIRCLE_COLOR, false);
        isPropertyCreating.put(PROPERTY_CIRCLE_BLUR, false);
        isPropertyCreating.put(PROPERTY_CIRCLE_OPACITY, false);
        isPropertyCreating.put(PROPERTY_CIRCLE_STROKE_WIDTH, false);
        isPropertyCreating.put(PROPERTY_CIRCLE_STROKE_COLOR, false);
        isPropertyCreating.put(PROPERTY_CIRCLE_STROKE_OPACITY, false);
        isPropertyCreating.put(PROPERTY_IS_DRAGGABLE, false);
    }

    @Override
    public String getAnnotationIdKey() {
        return "id";
    }

    @Override
    public void enableDataDrivenProperties(JsonObject feature) {
        // A null or empty feature leaves every flag and the layer untouched.
        if (feature == null || feature.size() == 0) {
            return;
        }
        // A key that is absent makes get return null, which is not a JsonNull, so only an explicit
        // JSON null skips a property. The flag makes each property switch to Expression.get only
        // once: for example, the first circle flips circle-radius to true and binds the layer, and
        // later circles skip the branch.
        if (!(feature.get(PROPERTY_CIRCLE_RADIUS) instanceof JsonNull) && isPropertyCreating.get(PROPERTY_CIRCLE_RADIUS).equals(false)) {
            isPropertyCreating.put(PROPERTY_CIRCLE_RADIUS, true);
            layer.setProperties(PropertyFactory.circleRadius(Expression.get(PROPERTY_CIRCLE_RADIUS)));
        }

        if (!(feature.get(PROPERTY_CIRCLE_COLOR) instanceof JsonNull) && isPropertyCreating.get(PROPERTY_CIRCLE_COLOR).equals(false)) {
            isPropertyCreating.put(PROPERTY_CIRCLE_COLOR, true);
            layer.setProperties(PropertyFactory.circleColor(Expression.get(PROPERTY_CIRCLE_COLOR)));
        }

        if (!(feature.get(PROPERTY_CIRCLE_BLUR) instanceof JsonNull) && isPropertyCreating.get(PROPERTY_CIRCLE_BLUR).equals(false)) {
            isPropertyCreating.put(PROPERTY_CIRCLE_BLUR, true);
            layer.setProperties(PropertyFactory.circleBlur(Expression.get(PROPERTY_CIRCLE_BLUR)));
        }

        if (!(feature.get(PROPERTY_CIRCLE_OPACITY) instanceof JsonNull) && isPropertyCreating.get(PROPERTY_CIRCLE_OPACITY).equals(false)) {
            isPropertyCreating.put(PROPERTY_CIRCLE_OPACITY, true);
            layer.setProperties(PropertyFactory.circleOpacity(Expression.get(PROPERTY_CIRCLE_OPACITY)));
        }

        if (!(feature.get(PROPERTY_CIRCLE_STROKE_WIDTH) instanceof JsonNull) && isPropertyCreating.get(PROPERTY_CIRCLE_STROKE_WIDTH).equals(false)) {
            isPropertyCreating.put(PROPERTY_CIRCLE_STROKE_WIDTH, true);
            layer.setProperties(PropertyFactory.circleStrokeWidth(Expression.get(PROPERTY_CIRCLE_STROKE_WIDTH)));
        }

        if (!(feature.get(PROPERTY_CIRCLE_STROKE_COLOR) instanceof JsonNull) && isPropertyCreating.get(PROPERTY_CIRCLE_STROKE_COLOR).equals(false)) {
            isPropertyCreating.put(PROPERTY_CIRCLE_STROKE_COLOR, true);
            layer.setProperties(PropertyFactory.circleStrokeColor(Expression.get(PROPERTY_CIRCLE_STROKE_COLOR)));
        }

        if (!(feature.get(PROPERTY_CIRCLE_STROKE_OPACITY) instanceof JsonNull) && isPropertyCreating.get(PROPERTY_CIRCLE_STROKE_OPACITY).equals(false)) {
            isPropertyCreating.put(PROPERTY_CIRCLE_STROKE_OPACITY, true);
            layer.setProperties(PropertyFactory.circleStrokeOpacity(Expression.get(PROPERTY_CIRCLE_STROKE_OPACITY)));
        }
    }

    //////////////////////////////////////////////
    //          Overlay update methods     //
    //////////////////////////////////////////////

    @Override
    public void update(Overlay overlay) {
        // The instanceof test also rejects null, so the explicit null check only makes the intent
        // plain.
        if (overlay != null && overlay instanceof Circle) {
            // Only circles already known by id can be updated; an unknown circle is logged and the
            // source is left as it was.
            if (!overlayLongSparseArray.containsKey(((Circle) overlay).getId())) {
                LKMapSDKLog.e("CircleManager", "The circle not create already, please create first");
                return;
            }
            // The passed object replaces the stored entry under the same id, so later reads see
            // the caller's instance.
            overlayLongSparseArray.put(((Circle) overlay).getId(), overlay);
            super.updateSource();
        } else {
            LKMapSDKLog.e("CircleManager", "The circle instance is null or wrong type");
        }
    }

    @Override
    public void update(List<? extends Overlay> overlayList) {
        if (overlayList == null || overlayList.isEmpty()) {
            return;
        }

        // Wrong-typed or unknown entries are logged and skipped without stopping the loop; the
        // rest of the batch is still applied.
        for (Overlay overlay : overlayList) {
            if (overlay != null && overlay instanceof Circle) {
                if (!overlayLongSparseArray.containsKey(((Circle) overlay).getId())) {
                    LKMapSDKLog.e("CircleManager", "The circle not create already, please create first");
                    continue;
                }
                overlayLongSparseArray.put(((Circle) overlay).getId(), overlay);
            } else {
                LKMapSDKLog.e("CircleManager", "The circle instance is null or wrong type");
            }
        }
        // The source is refreshed once for the whole batch, even when every entry was skipped.
        super.updateSource();
    }

    //////////////////////////////////////////////
    //          Overlay create methods     //
    //////////////////////////////////////////////

    @Override
    public <T extends Overlay> T create(Options options) {
        // prepareCreate runs before validation, so it runs even when this call then returns null.
        prepareCreate();
        CircleOptions circleOptions = null;
        if (options == null || !(options instanceof CircleOptions)) {
            LKMapSDKLog.e("CircleManager", "CircleOptions is null or invalid type, please check");
            return null;
        } else {
            circleOptions = (CircleOptions) options;
        }

        // Only a radius of exactly 0 is rejected here; a negative radius passes this check.
        if (circleOptions.getCenter() == null || 0 == circleOptions.getRadius()) {
            LKMapSDKLog.e("CircleManager", "Circle center or radius is null, please check");
            return null;
        }

        Circle circle = null;
        if (circleOptions != null) {
            JsonObject feature = new JsonObject();
            // Fill and stroke colors are stored as RGBA strings from ColorUtils.colorToRgbaString,
            // the same form that create(FeatureCollection) parses back with rgbaToColor.
            feature.addProperty(PROPERTY_CIRCLE_RADIUS, circleOptions.getRadius());
            feature.addProperty(PROPERTY_CIRCLE_COLOR, ColorUtils.colorToRgbaString(circleOptions.getFillColor()));
            feature.addProperty(PROPERTY_CIRCLE_BLUR, circleOptions.getBlur());
            feature.addProperty(PROPERTY_CIRCLE_OPACITY, circleOptions.getFillOpacity());
            feature.addProperty(PROPERTY_CIRCLE_STROKE_WIDTH, circleOptions.getStrokeWidth());
            feature.addProperty(PROPERTY_CIRCLE_STROKE_COLOR, ColorUtils.colorToRgbaString(circleOptions.getStrokeColor()));
            feature.addProperty(PROPERTY_CIRCLE_STROKE_OPACITY, circleOptions.getStrokeOpacity());
            feature.addProperty(PROPERTY_IS_DRAGGABLE, circleOptions.isDraggable());

            circle = new Circle(feature, circleOptions.getGeometry());
            circle.setDraggable(circleOptions.isDraggable());
        }

        // The circle is stored under getFeatureId, and each single create refreshes the source
        // right away.
        overlayLongSparseArray.put(circle.getFeatureId(), circle);
        super.updateSource();

        return (T) circle;
    }

    @Override
    public <T extends Overlay> List<T> create(List<? extends Options> options) {
        // prepareCreate is called before the empty check and again inside every create(op).
        prepareCreate();
        if (options == null || options.isEmpty()) {
            return null;
        }
        // Options that create(op) rejects are dropped, so the result can be shorter than the
        // input. For example, three options where the second has radius 0 give a list of two
        // circles. Each accepted circle triggers its own updateSource.
        List<Overlay> overlays = new ArrayList();
        for (Options op : options) {
            Overlay overlay = create(op);
            if (overlay != null) {
                overlays.add(overlay);
            }
        }
        return (List<T>) overlays;
    }

    /**
     * Create circles from a feature collection.
     *
     * @param featureCollection the features describing the circles to create
     * @return the list of the created circles
     */
    public List<Circle> create(FeatureCollection featureCollection) {
        // The features are only read after prepareCreate; a null or empty list returns null, not
        // an empty list.
        prepareCreate();
        List<Feature> features = featureCollection.features();
        if (features == null || features.isEmpty()) {
            return null;
        }

        List<CircleOptions> allOptions = new ArrayList();
        for (Feature feature : features) {
            if (feature == null) {
                continue;
            }
            // A feature without geometry throws and aborts the whole batch. No circle from this
            // collection has been created yet, because creation happens only at the final
            // create(allOptions) call.
            if (feature.geometry() == null) {
                throw new RuntimeException("geometry field is required");
            }

            CircleOptions circleOptions = null;
            Geometry geometry = feature.geometry();
            // Only Point geometries become circles; any other geometry type leaves circleOptions
            // null and is skipped without a log.
            if (geometry instanceof Point) {
                circleOptions = new CircleOptions();
                circleOptions.geometry((Point) geometry);
                // Each property is copied only when present, so absent keys keep the CircleOptions
                // defaults. A value of the wrong JSON type makes the Gson getter throw.
                if (feature.hasProperty(PROPERTY_CIRCLE_RADIUS)) {
                    circleOptions.radius(feature.getProperty(PROPERTY_CIRCLE_RADIUS).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_CIRCLE_COLOR)) {
                    circleOptions.fillColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_CIRCLE_COLOR).getAsString()));
                }
                if (feature.hasProperty(PROPERTY_CIRCLE_BLUR)) {
                    circleOptions.blur(feature.getProperty(PROPERTY_CIRCLE_BLUR).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_CIRCLE_OPACITY)) {
                    circleOptions.fillOpacity(feature.getProperty(PROPERTY_CIRCLE_OPACITY).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_CIRCLE_STROKE_WIDTH)) {
                    circleOptions.strokeWidth(feature.getProperty(PROPERTY_CIRCLE_STROKE_WIDTH).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_CIRCLE_STROKE_COLOR)) {
                    circleOptions.strokeColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_CIRCLE_STROKE_COLOR).getAsString()));
                }
                if (feature.hasProperty(PROPERTY_CIRCLE_STROKE_OPACITY)) {
                    circleOptions.strokeOpacity(feature.getProperty(PROPERTY_CIRCLE_STROKE_OPACITY).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_IS_DRAGGABLE)) {
                    circleOptions.draggable(feature.getProperty(PROPERTY_IS_DRAGGABLE).getAsBoolean());
                }
            }

            if (circleOptions != null) {
                allOptions.add(circleOptions);
            }
        }
        // Options rejected by create(Options), for example those with radius 0, are filtered out
        // there, not here.
        return create(allOptions);
    }

    /**
     * Set the pitch alignment of the circles.
     *
     * @param circlePitchAlignment the given string representing the CirclePitchAlignment
     */
    public void setCirclePitchAlignment(String circlePitchAlignment) {
        // Pitch alignment is recorded in propertyMap and also applied to the live layer.
        final PropertyValue<String> circlePitchAlignmentPropertyValue = PropertyFactory.circlePitchAlignment(circlePitchAlignment);
        propertyMap.put("circle-pitch-alignment", circlePitchAlignmentPropertyValue);
        layer.setProperties(circlePitchAlignmentPropertyValue);
    }

    /**
     * Returns the pitch alignment.
     *
     * @return a string representing CirclePitchAlignment
     */
    public String getCirclePitchAlignment() {
        // The value is read back from the layer, not from propertyMap. The cast assumes layer is a
        // CircleLayer.
        return (String) ((CircleLayer) layer).getCirclePitchAlignment().value;
    }

    /**
     * Set the pitch scale of the circles.
     *
     * @param circlePitchScale the given string representing the CirclePitchScale
     */
    public void setCirclePitchScale(String circlePitchScale) {
        // Pitch scale is recorded in propertyMap and also applied to the live layer.
        final PropertyValue<String> circlePitchScalePropertyValue = PropertyFactory.circlePitchScale(circlePitchScale);
        propertyMap.put("circle-pitch-scale", circlePitchScalePropertyValue);
        layer.setProperties(circlePitchScalePropertyValue);
    }

    /**
     * Returns the pitch scale.
     *
     * @return a string representing CirclePitchScale
     */
    public String getCirclePitchScale() {
        // Like the other getters, this reads the layer's current value and casts it.
        return (String) ((CircleLayer) layer).getCirclePitchScale().value;
    }

    /**
     * Set the translate of the circles.
     *
     * @param circleTranslate the translate value
     */
    public void setCircleTranslate(Float[] circleTranslate) {
        // The translate array is recorded in propertyMap and also applied to the live layer.
        final PropertyValue<Float[]> circleTranslatePropertyValue = PropertyFactory.circleTranslate(circleTranslate);
        propertyMap.put("circle-translate", circleTranslatePropertyValue);
        layer.setProperties(circleTranslatePropertyValue);
    }

    /**
     * Returns the translate.
     *
     * @return a float array representing circleTranslate
     */
    public Float[] getCircleTranslate() {
        // The getter returns whatever array the layer now holds for circle-translate.
        return (Float[]) ((CircleLayer) layer).getCircleTranslate().value;
    }

    /**
     * Set the translate anchor.
     *
     * @param circleTranslateAnchor a string representing the CircleTranslateAnchor
     */
    public void setCircleTranslateAnchor(String circleTranslateAnchor) {
        // The translate anchor is recorded in propertyMap and also applied to the live layer.
        final PropertyValue<String> circleTranslateAnchorPropertyValue = PropertyFactory.circleTranslateAnchor(circleTranslateAnchor);
        propertyMap.put("circle-translate-anchor", circleTranslateAnchorPropertyValue);
        layer.setProperties(circleTranslateAnchorPropertyValue);
    }

    /**
     * Returns the translate anchor used for circle translation.
     *
     * @return a string representing CircleTranslateAnchor
     */
    public String getCircleTranslateAnchor() {
        // The getter returns the layer's current translate anchor string.
        return (String) ((CircleLayer) layer).getCircleTranslateAnchor().value;
    }

    /**
     * Set the filter for matching features of the layer.
     *
     * @param filter to apply
     */
    @Override
    public void setFilter(Expression filter) {
        // The filter is kept in the field as well as set on the layer, unlike the pitch and
        // translate settings, which go to propertyMap.
        this.filter = filter;
        ((CircleLayer)layer).setFilter(filter);
    }

    /**
     * Returns the filter set for matching features of the layer.
     *
     * @return the filter of the layer
     */
    public Expression getFilter() {
        // The getter reads from the layer, not from the filter field.
        return ((CircleLayer)layer).getFilter();
    }

    @Override
    public void delete(Overlay overlay) {
        // Null, wrong-typed and unknown circles return silently, with no log and no source
        // refresh.
        if (overlay == null || !(overlay instanceof Circle)) {
            return;
        }
        if (!overlayLongSparseArray.containsKey(((Circle) overlay).getId())) {
            return;
        }
        overlayLongSparseArray.remove(((Circle) overlay).getId());
        super.updateSource();
    }

    @Override
    public void delete(List<? extends Overlay> overlayList) {
        if (overlayList == null || overlayList.isEmpty()) {
            return;
        }
        // Entries that are null, of another type or unknown are skipped silently. The source is
        // refreshed once at the end even if nothing was removed.
        for (Overlay overlay : overlayList) {
            if (overlay != null && overlay instanceof Circle) {
                if (!overlayLongSparseArray.containsKey(((Circle) overlay).getId())) {
                    continue;
                }
                overlayLongSparseArray.remove(((Circle) overlay).getId());
            }
        }
        super.updateSource();
    }
}
