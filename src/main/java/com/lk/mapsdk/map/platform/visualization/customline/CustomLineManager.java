/*
 * Draws polylines on the map from CustomLineOptions, with one GeoJSON source and one LineLayer for
 * each options object. The base manager's onAdd, onRemove and onClear hooks route into
 * addCustomLine, removeCustomLine and the bulk removal, and each of these returns early unless
 * isAvailable() holds. Each add generates fresh source and layer ids and stores them in sourceIds
 * and layerIds under the options key ID. Removal finds the map objects through those two maps.
 */
package com.lk.mapsdk.map.platform.visualization.customline;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.options.CustomLineOptions;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.LineLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomLineManager extends BaseVisualizationAnnotationManager {
    /**
     * Holds the source id from the most recent add and is overwritten by each one; the id for each
     * line lives in sourceIds.
     */
    public String sourceId;
    /**
     * Both maps go from options key ID to a generated id. Removal reads them, onClear passes them
     * whole to the base bulk removers, and no code in this class deletes entries.
     */
    public final ArrayMap<String, String> layerIds = new ArrayMap<>();
    public final ArrayMap<String, String> sourceIds = new ArrayMap<>();

    public CustomLineManager(WeakReference weakReference) {
        super(weakReference);
    }

    @Override
    public void onAdd(BaseVisualizationOptions options) {
        // The cast throws ClassCastException if a different options subtype arrives.
        addCustomLine((CustomLineOptions) options);
    }

    @Override
    public void onRemove(BaseVisualizationOptions options) {
        removeCustomLine((CustomLineOptions) options);
    }

    @Override
    public void onUpdate(BaseVisualizationOptions options) {
        updateCustomLine();
    }

    public void addCustomLine(CustomLineOptions options) {
        if (null == options) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(options.getOptionsKeyID())) {
            return;
        }
        // 创建数据源
        sourceId = MapIdCreator.createId("CUSTOM_LINE_SOURCE_ID");
        // Keyed
        sourceIds.put(options.getOptionsKeyID(), sourceId);
        GeoJsonSource s;
        // A GeoJSON string takes precedence over points when both are set. Line metrics are
        // enabled in both branches so that lineProgress can drive the multi-color gradient below.
        if (!TextUtils.isEmpty(options.getGeoJson())) {
            s = new GeoJsonSource(sourceId, options.getGeoJson(), new GeoJsonOptions().withLineMetrics(true));
        } else if (null != options.getPoints() && !options.getPoints().isEmpty()){
            List<LatLng> ll = options.getPoints();

            List<Point> points = null;
            if (null != ll && !ll.isEmpty()) {
                points = new ArrayList<>();
                for (LatLng latLng : ll) {
                    // GeoJSON positions are longitude first, so each LatLng is swapped into Point
                    // order.
                    points.add(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude()));
                }
            }

            // All points form one LineString inside a collection that holds one feature.
            s = new GeoJsonSource(sourceId, FeatureCollection.fromFeature(Feature.fromGeometry(LineString.fromLngLats(points))), new GeoJsonOptions().withLineMetrics(true));
        } else {
            return;
        }

        addSource(s);

        float opacity = options.getOpacity();
        int color = options.getColor();
        float width = options.getWidth();
        String startCapStyle = options.getLineCap();
        String endJoinStyle = options.getLineJoin();
        // 创建渲染层
        String layerId = MapIdCreator.createId("CUSTOM_LINE_LAYER_ID");
        // Keyed
        layerIds.put(options.getOptionsKeyID(), layerId);

        LineLayer lineLayer = new LineLayer(layerId, sourceId).withProperties(
                PropertyFactory.lineWidth(width),  // 线宽
                // 线性样式
                PropertyFactory.lineCap(startCapStyle),
                PropertyFactory.lineJoin(endJoinStyle), // 线性结合处样式
                PropertyFactory.lineOpacity(opacity),      // 线透明度
                PropertyFactory.lineTranslate(new Float[]{0f, 0f}),    // 线偏移
                PropertyFactory.visibility("visible"),
                PropertyFactory.lineGradient(options.isLineGradient())
        );

        // Colors are spread evenly over lineProgress. For example, three colors get stops
        // 0, 0.5 and 1.
        int[] lineMultiColors = options.getLineMultiColors();
        if (null != lineMultiColors && lineMultiColors.length != 0) {
            List<Expression> lineExpressions = new ArrayList<>();
            for (int i = 0; i < lineMultiColors.length; i++) {
                int c = lineMultiColors[i];
                // The length check keeps a single color from dividing by zero, so one color gets
                // stop 0. Four colors get 0, 1/3, 2/3 and 1.
                float stop = lineMultiColors.length > 1 ? (float) i / (lineMultiColors.length - 1) : 0f;
                lineExpressions.add(Expression.literal(Float.valueOf(stop)));
                lineExpressions.add(Expression.color(c));
            }
            if (!lineExpressions.isEmpty()) {
                Expression[] ex = lineExpressions.toArray(new Expression[0]);
                lineLayer.withProperties(PropertyFactory.lineMultiColor(Expression.interpolate(Expression.linear(), Expression.lineProgress(), ex)));
            }
        } else {
            // Without multi colors, the single color is converted by toMapColor and applied as a
            // constant.
            lineLayer.withProperties(PropertyFactory.lineColor(Expression.color(toMapColor(color))));
        }
        addLayer(lineLayer);
    }

    public void removeCustomLine(CustomLineOptions options) {
        if (null == options) {
            return;
        }
        if (TextUtils.isEmpty(options.getOptionsKeyID())) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        String layerId = layerIds.get(options.getOptionsKeyID());
        String sourceId = sourceIds.get(options.getOptionsKeyID());
        // Entries stay in both maps after removal, so onClear later passes these ids to the bulk
        // removers again.
        removeLayer(layerId);
        removeSource(sourceId);
    }

    public void updateCustomLine() {

    }

    /**
     * Removes every layer in layerIds before every source in sourceIds, since each layer reads
     * from a source.
     */
    @Override
    public void onClear() {
        if (!isAvailable()) {
            return;
        }
        // 清除所有图层
        removeLayers(layerIds);
        // 清除所有数据源
        removeSources(sourceIds);
    }
}
