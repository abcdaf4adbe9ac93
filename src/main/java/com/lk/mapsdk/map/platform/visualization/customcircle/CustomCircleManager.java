/*
 * Draws a GeoJSON dataset as circles with one radius and one opacity. Each feature is colored by
 * matching one of its properties against labeled colors, and anything unmatched gets the fill
 * color. Each add records a source id and a layer id keyed by the options' key id, and removal and
 * remove-all look the ids up in these maps. The generic entry points cast their argument to
 * CustomCircleOptions and forward it.
 */
package com.lk.mapsdk.map.platform.visualization.customcircle;

import static com.lk.mapsdk.map.platform.style.expressions.Expression.color;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.get;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.match;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.stop;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.CustomCircleOptions;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;

public class CustomCircleManager
        extends BaseVisualizationAnnotationManager {
    /**
     * Maps an options key id to its layer id. An entry is written only when the options carry
     * non-empty GeoJSON.
     */
    public final ArrayMap<String, String> layerIds = new ArrayMap<>();
    public final ArrayMap<String, String> sourceIds = new ArrayMap<>();

    /**
     * Source id from the most recent add.
     */
    public String sourceId;

    public CustomCircleManager(WeakReference mapLKWeakReference) {
        super(mapLKWeakReference);
    }

    @Override
    public void addAnnotation(BaseVisualizationOptions options) {
        addCustomCircle((CustomCircleOptions) options);
    }

    @Override
    public void removeAnnotation(BaseVisualizationOptions options) {
        removeCustomCircle((CustomCircleOptions) options);
    }

    @Override
    public void updateAnnotation(BaseVisualizationOptions options) {
        CustomCircleOptions customCircleOptions = (CustomCircleOptions) options;
        updateCustomCircle();
    }

    /**
     * 添加定制圈注解
     */
    public void addCustomCircle(CustomCircleOptions customCircleOptions) {
        if (customCircleOptions == null) {
            return;
        }
        // A key id is required because both maps are keyed by it.
        if (TextUtils.isEmpty(customCircleOptions.getOptionsKeyID())) {
            return;
        }
        if (!isStyleReady()) {
            return;
        }
        sourceId = MapIdCreator.createId("CUSTOM_CIRCLE_SOURCE_ID");
        sourceIds.put(customCircleOptions.getOptionsKeyID(), sourceId);

        // Empty GeoJSON returns here with the source id already recorded and no source or layer
        // added.
        if (TextUtils.isEmpty(customCircleOptions.getGeojson())) {
            return;
        }

        addSource(new GeoJsonSource(sourceId, customCircleOptions.getGeojson()));
        String layerId = MapIdCreator.createId("CUSTOM_CIRCLE_LAYER_ID");
        layerIds.put(customCircleOptions.getOptionsKeyID(), layerId);
        Expression.Stop[] stops;
        // Each mapping's name is a label compared with the color-key property, and its value must
        // be an Integer color or the cast throws ClassCastException. With a mapping "reef" to red,
        // a feature whose property is "reef" is red and every other feature gets the fill color.
        if (customCircleOptions.getMappings() != null && !customCircleOptions.getMappings().isEmpty()) {
            stops = new Expression.Stop[customCircleOptions.getMappings().size()];
            int stopIndex = 0;
            for (PropertyValue value : customCircleOptions.getMappings()) {
                stops[stopIndex] = stop(value.name, color(convertColor((Integer) value.getValue())));
                stopIndex++;
            }
        } else {
            // Without mappings, a single stop labeled 1 uses the fill color, which is also the
            // default, so every feature is drawn in the fill color.
            stops = new Expression.Stop[]{
                    stop(1, color(convertColor(customCircleOptions.getFillColor())))
            };
        }
        CircleLayer circleLayer = new CircleLayer(layerId, sourceId)
                .withProperties(
                        PropertyFactory.circleOpacity(customCircleOptions.getOpacity()),
                        PropertyFactory.circleColor(
                                match(get(customCircleOptions.getColorKey()),
                                        color(convertColor(customCircleOptions.getFillColor())),
                                        stops
                                )
                        ),
                        PropertyFactory.circleRadius(customCircleOptions.getRadius())
                );
        addLayer(circleLayer);
    }

    /**
     * 删除定制圈注解
     */
    public void removeCustomCircle(CustomCircleOptions customCircleOptions) {
        if (customCircleOptions == null) {
            return;
        }
        if (TextUtils.isEmpty(customCircleOptions.getOptionsKeyID())) {
            return;
        }
        if (!isStyleReady()) {
            return;
        }
        // Both ids are null for key ids that were never added. The layer id is also null when the
        // add returned before creating a layer.
        String layerId = layerIds.get(customCircleOptions.getOptionsKeyID());
        String sourceId = sourceIds.get(customCircleOptions.getOptionsKeyID());
        removeLayer(layerId);
        removeSource(sourceId);
    }

    public void updateCustomCircle() {

    }

    /**
     * 删除所有定制圈注解
     */
    @Override
    public void removeAllAnnotations() {
        if (!isStyleReady()) {
            return;
        }
        // Layers are removed before sources, so no remaining layer reads from a source that is
        // being removed.
        removeLayers(layerIds);
        removeSources(sourceIds);
    }
}
