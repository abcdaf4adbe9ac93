/*
 * Manages arc annotations, each drawn as a curved line on one shared line layer. Arcs come from
 * ArcOptions, from a GeoJSON FeatureCollection or from a GeoJSON string. The string and collection
 * paths turn LineString features into ArcOptions and end in the single-options create. That method
 * samples a curve between start and end with BezierUtils, stores the styling values as feature
 * properties, and puts the arc in the inherited annotations map. Changes to that map are followed
 * by updateSource. applyJsonProperties switches layer properties to per-feature expressions using
 * flags that resetPropertyFlags clears, while the setters store constant values in
 * constantProperties and apply them to the layer.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.Arc;
import com.lk.mapsdk.map.mapapi.annotation.options.ArcOptions;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.LineLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.utils.BezierUtils;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ArcLineManager extends AnnotationManager {
    /**
     * Keys under which create stores an arc's endpoints and its bend value in the arc's property
     * object.
     */
    public final static String ARC_LINE_START_LAT = "start-lat";
    public final static String ARC_LINE_START_LNG = "start-lng";
    public final static String ARC_LINE_END_LAT = "end-lat";
    public final static String ARC_LINE_END_LNG = "end-lng";
    public final static String ARC_LINE_ARC = "arc";

    /**
     * Line layer property names; several also serve as per-arc property keys and as keys in
     * propertyUsageMap.
     */
    public final static String ARC_LINE_CAP = "line-cap";
    public final static String ARC_LINE_JOIN = "line-join";
    public final static String ARC_LINE_COLOR = "line-color";
    public final static String ARC_LINE_WIDTH = "line-width";
    public final static String ARC_LINE_OPACITY = "line-opacity";
    public final static String ARC_LINE_VISIBILITY = "visibility";
    public final static String ARC_LINE_GRADIENT = "line-gradient";
    public final static String ARC_LINE_DASHARRAY = "line-dasharray";
    public final static String ARC_LINE_TRANSLATE = "line-translate";

    /**
     * Key for the per-arc draggable flag, stored next to the style values.
     */
    public final static String ARC_LINE_DRAGABLE = "is-draggable";

    public ArcLineManager(
            NativeMap map,
            Style style) {
        super(map, style, new LineElementProvider(), null, null);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns null when options is null, is not an ArcOptions, or lacks a start or end. Otherwise
     * the new arc is stored and the source refreshed. The cast to T is unchecked, so a caller
     * asking for another Overlay type fails at its own assignment.
     */
    @Override
    public <T extends Overlay> T create(Options options) {
        super.ensureInitialized();
        Arc arc = null;
        if (options != null && options instanceof ArcOptions) {
            ArcOptions arcOptions = (ArcOptions) options;
            // The shared layer picks each arc's dashes from that arc's own dotted flag, so one
            // dotted arc does not dash the solid arcs drawn on this layer.
            if (arcOptions.isDottedLine()) {
                // Each feature's boolean dash flag selects [1,1], equal dash and gap, or [1,0], no
                // gap, which draws solid.
                PropertyValue<Expression> v = PropertyFactory.lineDasharray(new Expression("case",
                        Expression.eq(Expression.get(ARC_LINE_DASHARRAY), true),
                        Expression.literal(new Float[]{1.0f, 1.0f}), Expression.literal(new Float[]{1.0f, 0.0f})));
                constantProperties.put(ARC_LINE_DASHARRAY, v);
                layer.setProperties(v);
            }
            // Both endpoints are required; with either missing, arc stays null and nothing is
            // stored or refreshed.
            if (arcOptions.getStart() != null && arcOptions.getEnd() != null) {
                // Despite its name, this object holds the arc's properties rather than its shape:
                // endpoints, bend value and the style values that the layer's expressions read per
                // feature.
                JsonObject geometry = new JsonObject();
                geometry.addProperty(ARC_LINE_START_LAT, arcOptions.getStart().getLatitude());
                geometry.addProperty(ARC_LINE_START_LNG, arcOptions.getStart().getLongitude());
                geometry.addProperty(ARC_LINE_END_LAT, arcOptions.getEnd().getLatitude());
                geometry.addProperty(ARC_LINE_END_LNG, arcOptions.getEnd().getLongitude());
                geometry.addProperty(ARC_LINE_ARC, arcOptions.getRadian());
                // Color is stored as the RGBA string from ColorUtils, not as the int kept in the
                // options.
                geometry.addProperty(ARC_LINE_COLOR, ColorUtils.colorToRgbaString(arcOptions.getColor()));
                geometry.addProperty(ARC_LINE_WIDTH, arcOptions.getWidth());
                geometry.addProperty(ARC_LINE_OPACITY, arcOptions.getOpacity());
                geometry.addProperty(ARC_LINE_VISIBILITY, arcOptions.isVisibility());
                // Stored as a boolean for the case expression above; applyJsonProperties only
                // switches dashes when this key holds an array, so this value never triggers that
                // branch.
                geometry.addProperty(ARC_LINE_DASHARRAY, arcOptions.isDottedLine());
                geometry.addProperty(ARC_LINE_DRAGABLE, arcOptions.isDraggable());
                // BezierUtils computes the curve points between start and end from the radian
                // value and the native map.
                List<LatLng> points = BezierUtils.arcPoint(mNativeMap, arcOptions.getStart(), arcOptions.getEnd(), arcOptions.getRadian());
                LineString lineString = null;

                // With no points, lineString stays null and the Arc is still created, with no
                // line.
                if (points != null && !points.isEmpty()) {
                    List<Point> pts = new ArrayList<>();
                    for (LatLng p : points) {
                        // Null points are dropped, and each point is rebuilt in GeoJSON's
                        // longitude-then-latitude order.
                        if (p == null) {
                            continue;
                        }
                        pts.add(Point.fromLngLat(p.getLongitude(), p.getLatitude()));
                    }
                    lineString = LineString.fromLngLats(pts);
                }
                arc = new Arc(geometry, lineString);
                // Draggability is set on the Arc object as well as being written into its
                // properties.
                arc.setDraggable(arcOptions.isDraggable());
            } else {
                LKMapSDKLog.e("ArcLineManager", "geometry must be applied");
            }

            if (arc != null) {
                annotations.put(arc.getFeatureId(), arc);
                // One source refresh per created arc, so creating a list of n arcs refreshes the
                // source n times.
                super.updateSource();
            }
        }
        return (T) arc;
    }

    @Override
    public void delete(Overlay old) {
        // Null, non-Arc and unknown arcs return without touching the map or refreshing the source.
        if (old == null || !(old instanceof Arc)) {
            return;
        }
        if (!annotations.containsKey(((Arc) old).getId())) {
            return;
        }
        annotations.remove(((Arc) old).getId());
        super.updateSource();
    }

    @Override
    public void update(Overlay old) {
        if (old != null && old instanceof Arc) {
            if (annotations.containsKey(((Arc) old).getId())) {
                // The passed instance replaces the stored entry under the same id; unknown arcs
                // are only logged.
                annotations.put(((Arc) old).getId(), old);
                super.updateSource();
            } else {
                LKMapSDKLog.e("ArcLineManager", "The arc not create already, please create first");
            }
        } else {
            LKMapSDKLog.e("ArcLineManager", "The arc instance is null or wrong type, please check");
        }
    }

    @Override
    public void delete(List<? extends Overlay> old) {
        if (old == null || old.isEmpty()) {
            return;
        }

        // Skipped elements are ignored silently, and the single refresh after the loop runs even
        // when nothing was removed.
        for (Overlay o : old) {
            if (o == null || !(o instanceof Arc)) {
                continue;
            }
            if (!annotations.containsKey(((Arc) o).getId())) {
                continue;
            }
            annotations.remove(((Arc) o).getId());
        }
        super.updateSource();
    }

    @Override
    public void update(List<? extends Overlay> old) {
        if (old == null || old.isEmpty()) {
            return;
        }
        // Known arcs replace their stored entries; unknown or wrong-type entries are logged and
        // skipped, with one refresh after the loop.
        for (Overlay o : old) {
            if (o != null && o instanceof Arc) {
                if (annotations.containsKey(((Arc) o).getId())) {
                    annotations.put(((Arc) o).getId(), o);
                } else {
                    LKMapSDKLog.e("ArcLineManager", "The arc not create already, please create first");
                }
            } else {
                LKMapSDKLog.e("ArcLineManager", "The arc instance is null or wrong type, please check");
            }
        }
        super.updateSource();
    }

    /**
     * featureCollection must not be null. A null feature list gives an empty options list and
     * therefore an empty result.
     */
    public List<Arc> create(FeatureCollection featureCollection) {
        super.ensureInitialized();
        List<Feature> features = featureCollection.features();
        List<ArcOptions> options = new ArrayList<>();
        if (features != null) {
            for (Feature f : features) {
                if (f == null || f.geometry() == null) {
                    LKMapSDKLog.e("ArcLineManager", "Geometry is null, must be applied");
                    continue;
                }
                ArcOptions option = null;
                // Only LineString geometry is accepted; other types are logged and skipped.
                if (f.geometry() instanceof LineString) {
                    option = new ArcOptions();
                    option.geometry((LineString) f.geometry());
                    // The arc runs from the line's first point to its last.
                    List<Point> ends = ((LineString) f.geometry()).coordinates();
                    // A LineString with no coordinates makes ends.get(0) throw. For example,
                    // coordinates (10,20), (11,21), (12,22) in longitude-latitude order give a
                    // start of latitude 20, longitude 10 and an end of latitude 22, longitude 12.
                    option.start(new LatLng(ends.get(0).latitude(), ends.get(0).longitude()));
                    option.end(new LatLng(ends.get(ends.size() - 1).latitude(), ends.get(ends.size() - 1).longitude()));
                    // Color and width are read as ints and opacity as a float, so a property of a
                    // non-numeric JSON type makes the Gson getter throw. Radian and draggable are
                    // not read and keep their ArcOptions defaults.
                    if (f.hasProperty(ARC_LINE_COLOR)) {
                        option.color(f.getProperty(ARC_LINE_COLOR).getAsInt());
                    }
                    if (f.hasProperty(ARC_LINE_WIDTH)) {
                        option.width(f.getProperty(ARC_LINE_WIDTH).getAsInt());
                    }
                    if (f.hasProperty(ARC_LINE_OPACITY)) {
                        option.opacity(f.getProperty(ARC_LINE_OPACITY).getAsFloat());
                    }
                    if (f.hasProperty(ARC_LINE_VISIBILITY)) {
                        option.visibility(f.getProperty(ARC_LINE_VISIBILITY).getAsBoolean());
                    }
                    if (f.hasProperty(ARC_LINE_DASHARRAY)) {
                        option.dottedLine(f.getProperty(ARC_LINE_DASHARRAY).getAsBoolean());
                    }
                } else {
                    LKMapSDKLog.e("ArcLineManager", "Invalid geometry type");
                    continue;
                }
                if (option != null) {
                    options.add(option);
                }
            }
        }

        // Options built here take their start and end points from their line's ends.
        return create(options);
    }

    /**
     * Parses the string with FeatureCollection.fromJson, then follows the collection path.
     */
    public List<Arc> create(String geoJson) {
        super.ensureInitialized();
        FeatureCollection featureCollection = FeatureCollection.fromJson(geoJson);
        return create(featureCollection);
    }

    /**
     * Null input returns null. Null or non-ArcOptions entries are dropped, but an ArcOptions that
     * the single create rejects still adds a null. The result can therefore hold nulls and lines
     * up only with the valid ArcOptions entries.
     */
    @Override
    public <T extends Overlay> List<T> create(List<? extends Options> options) {
        super.ensureInitialized();
        if (options == null) {
            return null;
        }
        List<Arc> res = new ArrayList<>();
        Arc arc;
        for (Options o : options) {
            if (o == null || !(o instanceof ArcOptions)) {
                continue;
            }
            arc = (Arc) create((ArcOptions) o);
            res.add(arc);
        }
        return (List<T>) res;
    }

    @Override
    public String getFeatureIdKey() {
        return "id";
    }

    // Switches a layer property to its data-driven expression the first time a feature carries it
    @Override
    public void applyJsonProperties(JsonObject properties) {
        // Each key switches at most once until resetPropertyFlags clears its flag: the first call
        // carrying it sets the flag and replaces the layer's constant with a get expression.
        // propertyUsageMap must already hold an entry for each key, because calling equals on a
        // missing entry's null throws.
        if (properties != null && properties.size() != 0) {
            // A missing key returns Java null, which is not a JsonNull instance, so an absent
            // property still switches the layer to the expression unless checked separately.
            if (!(properties.get(ARC_LINE_COLOR) instanceof JsonNull)
                    && propertyUsageMap.get(ARC_LINE_COLOR).equals(false)) {
                propertyUsageMap.put(ARC_LINE_COLOR, true);
                layer.setProperties(PropertyFactory.lineColor(Expression.get(ARC_LINE_COLOR)));
            }
            if (!(properties.get(ARC_LINE_WIDTH) instanceof JsonNull)
                    && propertyUsageMap.get(ARC_LINE_WIDTH).equals(false)) {
                propertyUsageMap.put(ARC_LINE_WIDTH, true);
                layer.setProperties(PropertyFactory.lineWidth(Expression.get(ARC_LINE_WIDTH)));
            }
            if (!(properties.get(ARC_LINE_OPACITY) instanceof JsonNull)
                    && propertyUsageMap.get(ARC_LINE_OPACITY).equals(false)) {
                propertyUsageMap.put(ARC_LINE_OPACITY, true);
                layer.setProperties(PropertyFactory.lineOpacity(Expression.get(ARC_LINE_OPACITY)));
            }
            if (!(properties.get(ARC_LINE_VISIBILITY) instanceof JsonNull)
                    && propertyUsageMap.get(ARC_LINE_VISIBILITY).equals(false)) {
                propertyUsageMap.put(ARC_LINE_VISIBILITY, true);
                // Visibility is not data-driven: any feature carrying this key sets the whole
                // layer to visible.
                layer.setProperties(PropertyFactory.visibility("visible"));
            }
            // Dashes and translate also require a non-null value, and dashes require an array.
            if (!(properties.get(ARC_LINE_DASHARRAY) instanceof JsonNull)
                    && properties.get(ARC_LINE_DASHARRAY) != null
                    && properties.get(ARC_LINE_DASHARRAY).isJsonArray()
                    && propertyUsageMap.get(ARC_LINE_DASHARRAY).equals(false)) {
                propertyUsageMap.put(ARC_LINE_DASHARRAY, true);
                layer.setProperties(PropertyFactory.lineDasharray(Expression.get(ARC_LINE_DASHARRAY)));
            }
            if (!(properties.get(ARC_LINE_TRANSLATE) instanceof JsonNull)
                    && properties.get(ARC_LINE_TRANSLATE) != null
                    && propertyUsageMap.get(ARC_LINE_TRANSLATE).equals(false)) {
                propertyUsageMap.put(ARC_LINE_TRANSLATE, true);
                layer.setProperties(PropertyFactory.lineTranslate(Expression.get(ARC_LINE_TRANSLATE)));
            }
        }
    }

    @Override
    public void resetPropertyFlags() {
        // Gives every key that applyJsonProperties reads a false flag, plus gradient, which that
        // method never reads.
        propertyUsageMap.put(ARC_LINE_COLOR, false);
        propertyUsageMap.put(ARC_LINE_WIDTH, false);
        propertyUsageMap.put(ARC_LINE_OPACITY, false);
        propertyUsageMap.put(ARC_LINE_VISIBILITY, false);
        propertyUsageMap.put(ARC_LINE_GRADIENT, false);
        propertyUsageMap.put(ARC_LINE_DASHARRAY, false);
        propertyUsageMap.put(ARC_LINE_TRANSLATE, false);
    }

    /**
     * The getters below cast the layer to LineLayer and unwrap the value held in its
     * PropertyValue.
     */
    public Expression getFilter() {
        return ((LineLayer) layer).getFilter();
    }

    public String getLineCap() {
        PropertyValue<String> value = (PropertyValue<String>) ((LineLayer) layer).getLineCap();
        return value.value;
    }

    public Float getLineMiterLimit() {
        PropertyValue<Float> value = (PropertyValue<Float>) ((LineLayer) layer).getLineMiterLimit();
        return value.value;
    }

    public Float getLineRoundLimit() {
        PropertyValue<Float> value = (PropertyValue<Float>) ((LineLayer) layer).getLineRoundLimit();
        return value.value;
    }

    public Float[] getLineTranslate() {
        PropertyValue<Float[]> value = (PropertyValue<Float[]>) ((LineLayer) layer).getLineTranslate();
        return value.value;
    }

    @Override
    public void setFilter(Expression filter) {
        // Kept in layerFilter as well as being set on the layer.
        layerFilter = filter;
        ((LineLayer) layer).setFilter(layerFilter);
    }

    /**
     * Each setter records its value in constantProperties and applies it to the layer at once.
     */
    public void setLineCap(String cap) {
        PropertyValue<String> value = PropertyFactory.lineCap(cap);
        constantProperties.put(ARC_LINE_CAP, value);
        layer.setProperties(value);
    }

    public void setLineMiterLimit(Float miter) {
        PropertyValue<Float> value = PropertyFactory.lineMiterLimit(miter);
        // No constant exists for the miter limit, so its key is written as a literal.
        constantProperties.put("line-miter-limit", value);
        layer.setProperties(value);
    }

    public void setLineTranslate(Float[] translate) {
        PropertyValue<Float[]> value = PropertyFactory.lineTranslate(translate);
        constantProperties.put(ARC_LINE_TRANSLATE, value);
        layer.setProperties(value);
    }
}
