/*
 * Turns one options object into a GeoJSON source and, when a color key is set, adds a polygon fill
 * layer colored by that property and a point label layer that shows its value. Each add creates
 * fresh ids through MapIdCreator and records them in three maps keyed by the options' key id.
 * removeAnnotation uses those maps to find one option's pieces, and removeAllAnnotations uses them
 * to clear every piece at once. Nothing is added or removed until the style is ready. The public
 * single-id fields only hold the ids from the latest add.
 */
package com.lk.mapsdk.map.platform.visualization.bathymetry;

import static com.lk.mapsdk.map.platform.style.expressions.Expression.color;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.eq;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.geometryType;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.get;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.interpolate;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.linear;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.literal;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.stop;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.OverlapPolygonOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.FillLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;

public class OverlapPolygonManager
        extends BaseVisualizationAnnotationManager<OverlapPolygonOptions> {
    /**
     * Maps an options key id to its fill layer id. An entry is written only for options with a
     * non-empty color key, so lookups for other options return null.
     */
    public final ArrayMap<String, String> fillLayerIds = new ArrayMap<>();
    public final ArrayMap<String, String> symbolLayerIds = new ArrayMap<>();
    /**
     * Maps an options key id to its source id, written for every add that passes the input and
     * style checks.
     */
    public final ArrayMap<String, String> sourceIds = new ArrayMap<>();

    /**
     * Ids from the most recent addAnnotation call. The symbol layer is placed above whatever
     * fillLayerId holds at that moment.
     */
    public String fillLayerId;
    public String symbolLayerId;
    public String sourceId;

    /**
     * 初始化 OverlapPolygonManager
     *
     * @param mapLKWeakReference LKMap 实例的弱引用
     */
    public OverlapPolygonManager(WeakReference<LKMap> mapLKWeakReference) {
        super(mapLKWeakReference);
    }

    /**
     * 根据给定选项添加重叠多边形注解
     *
     * @param overlapPolygonOptions 定义多边形样式和位置的选项
     */
    @Override
    public void addAnnotation(OverlapPolygonOptions overlapPolygonOptions) {
        if (overlapPolygonOptions == null) {
            return;
        }
        // 如果geojson和uri都为空,则直接返回
        URI uri = overlapPolygonOptions.getUri();
        String geoJson = overlapPolygonOptions.getGeoJson();
        if (uri == null && TextUtils.isEmpty(geoJson)) {
            return;
        }
        // Checked before any id is created, so an add attempted before the style loads leaves no
        // entry in the maps.
        if (!isStyleReady()) {
            return;
        }
        sourceId = MapIdCreator.createId("BATHYMETRY_GEOJSON_SOURCE_ID");
        GeoJsonSource source;
        // A URI takes precedence when both a URI and inline GeoJSON are set.
        if (uri != null) {
            source = new GeoJsonSource(sourceId, uri);
        } else if (!TextUtils.isEmpty(geoJson)) {
            source = new GeoJsonSource(sourceId, geoJson);
        } else {
            source = null;
        }
        addSource(source);
        sourceIds.put(overlapPolygonOptions.getOptionsKeyID(), sourceId);

        if (!TextUtils.isEmpty(overlapPolygonOptions.getColorKey())) {
            fillLayerId = MapIdCreator.createId("BATHYMETRY_DEPTH_POLYGON_FILL_LAYER_ID");
            List<PropertyValue<Integer>> colorMapping = overlapPolygonOptions.getColorMapping();
            Expression.Stop[] stops;
            // Each mapping becomes one stop, in list order, and a name that is not a number makes
            // Float.parseFloat throw NumberFormatException. With mappings named "0" and "10", a
            // feature whose color-key property is 5 gets the color halfway between the two stop
            // colors.
            if (colorMapping != null && !colorMapping.isEmpty()) {
                stops = new Expression.Stop[colorMapping.size()];
                int stopIndex = 0;
                for (PropertyValue<Integer> value : colorMapping) {
                    // Linear interpolation needs numeric stops: the mapping's name is the value as text.
                    stops[stopIndex] = stop(Float.parseFloat(value.name), color(convertColor(value.getValue())));
                    stopIndex++;
                }
            } else {
                // A null or empty mapping list yields an interpolate expression with no stops.
                stops = new Expression.Stop[0];
            }
            FillLayer fillLayer = new FillLayer(fillLayerId, sourceId)
                    .withProperties(
                            PropertyFactory.fillColor(
                                    interpolate(linear(), get(overlapPolygonOptions.getColorKey()), stops)
                            ),
                            PropertyFactory.fillOpacity(overlapPolygonOptions.getOpacity())
                    );
            // Limits the fill to Polygon features, so Point features in the same source are drawn
            // only by the label layer.
            fillLayer.setFilter(eq(geometryType(), literal("Polygon")));
            addLayer(fillLayer);
            fillLayerIds.put(overlapPolygonOptions.getOptionsKeyID(), fillLayerId);
        }

        if (!TextUtils.isEmpty(overlapPolygonOptions.getColorKey())) {
            symbolLayerId = MapIdCreator.createId("BATHYMETRY_DEPTH_NUMBER_SYMBOL_LAYER_ID");
            // The braces form a token that the renderer replaces with each feature's property
            // value, so a color key of depth labels each point with its depth. textAllowOverlap
            // keeps labels drawn even when they collide.
            SymbolLayer symbolLayer = new SymbolLayer(symbolLayerId, sourceId)
                    .withProperties(
                            PropertyFactory.textField("{" + overlapPolygonOptions.getColorKey() + "}"),
                            PropertyFactory.textSize(overlapPolygonOptions.getTextSize()),
                            PropertyFactory.textColor(color(convertColor(overlapPolygonOptions.getTextColor()))),
                            PropertyFactory.textAllowOverlap(true)
                    );

            symbolLayer.setFilter(eq(geometryType(), literal("Point")));
            // fillLayerId was just set in the block above under the same color-key condition, so
            // the labels sit directly above this option's fill.
            style.addLayerAbove(symbolLayer, fillLayerId);
            symbolLayerIds.put(overlapPolygonOptions.getOptionsKeyID(), symbolLayerId);
        }
    }

    /**
     * 删除指定的重叠多边形注解
     */
    @Override
    public void removeAnnotation(OverlapPolygonOptions overlapPolygonOptions) {
        if (overlapPolygonOptions == null) {
            return;
        }
        if (!isStyleReady()) {
            return;
        }
        String optionsKeyID = overlapPolygonOptions.getOptionsKeyID();
        if (TextUtils.isEmpty(optionsKeyID)) {
            return;
        }
        // An option added without a color key has no fill or symbol entry, so those two lookups
        // return null.
        String layerId = fillLayerIds.get(optionsKeyID);
        String layerId2 = symbolLayerIds.get(optionsKeyID);
        String sourceId = sourceIds.get(optionsKeyID);
        removeLayer(layerId);
        removeLayer(layerId2);
        removeSource(sourceId);
    }

    @Override
    public void updateAnnotation(OverlapPolygonOptions overlapPolygonOptions) {

    }

    /**
     * 删除所有重叠多边形注解
     */
    @Override
    public void removeAllAnnotations() {
        if (!isStyleReady()) {
            return;
        }
        // Layers are removed before sources, so no remaining layer reads from a source that is
        // being removed.
        removeLayers(fillLayerIds);
        removeLayers(symbolLayerIds);
        removeSources(sourceIds);
    }
}
