/*
 * Draws a GeoJSON polygon set as a fill layer and an outline line layer that share one GeoJSON
 * source. The generic add, remove and update overrides cast their options to
 * PolygonHoleOutlineOptions and hand off to the typed methods. Each add mints three fresh ids and
 * stores them in two maps, keyed by the options' key id plus a fixed suffix per piece, so both
 * layer ids fit in one map. removeHoleOutline rebuilds the same suffixed keys to find them. The
 * fill color comes from a feature property named by the options, while outline color, width and
 * opacity come from the options themselves.
 */
package com.lk.mapsdk.map.platform.visualization.polygonholeoutline;

import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.fillColor;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.fillOpacity;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.lineCap;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.lineColor;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.lineJoin;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.lineWidth;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.PolygonHoleOutlineOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.FillLayer;
import com.lk.mapsdk.map.platform.style.layers.LineLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;

public class PolygonHoleOutlineManager extends BaseVisualizationAnnotationManager {
    /**
     * Ids from the latest add, or from the latest removeHoleOutline lookup, which reassigns them.
     */
    public String fillLayerId;
    public String lineLayerId;
    public String lineSourceId;

    /**
     * Key is the options key id plus "FILL-LAYER-ID" or "LINE-LAYER-ID"; for key id "a" the map
     * holds "aFILL-LAYER-ID" and "aLINE-LAYER-ID" side by side.
     */
    public final ArrayMap<String, String> layerIds = new ArrayMap<>();
    /**
     * Same scheme with the "LINE_SOURCE_ID" suffix, one source per add call.
     */
    public final ArrayMap<String, String> sourceIds = new ArrayMap<>();

    public PolygonHoleOutlineManager(WeakReference<LKMap> mapView) {
        super(mapView);
    }

    public void clearHoleOutline() {

    }

    @Override
    public void add(BaseVisualizationOptions options) {
        // Options of any other type end in a ClassCastException here.
        this.addHoleOutline((PolygonHoleOutlineOptions) options);
    }

    @Override
    public void remove(BaseVisualizationOptions options) {
        this.removeHoleOutline((PolygonHoleOutlineOptions) options);
    }

    @Override
    public void update(BaseVisualizationOptions options) {
        PolygonHoleOutlineOptions holeOutlineOptions = (PolygonHoleOutlineOptions) options;
        this.clearHoleOutline();
    }

    /**
     * 添加多边形孔洞轮廓
     */
    public void addHoleOutline(PolygonHoleOutlineOptions options) {
        if (options == null) {
            return;
        }
        if (!isStyleReady()){
            return;
        }
        fillLayerId = MapIdCreator.createId("FILL-LAYER-ID");
        lineLayerId = MapIdCreator.createId("LINE-LAYER-ID");
        lineSourceId = MapIdCreator.createId("LINE_SOURCE_ID");
        layerIds.put(options.getOptionsKeyID()+"FILL-LAYER-ID", fillLayerId);
        layerIds.put(options.getOptionsKeyID()+"LINE-LAYER-ID", lineLayerId);
        sourceIds.put(options.getOptionsKeyID()+"LINE_SOURCE_ID", lineSourceId);

        // The source is added before either layer because both layers name it as their source.
        GeoJsonSource lineSource = new GeoJsonSource(lineSourceId, options.getGeoJson());
        addSource(lineSource);

        // Fill color is read per feature from the property named by getFillColorKey, so each
        // polygon can carry its own color, while one opacity applies to all.
        FillLayer fillLayer = new FillLayer(fillLayerId, lineSourceId).withProperties(
                fillColor(Expression.get(options.getFillColorKey())),
                fillOpacity(options.getOpacity())
        );
        addLayer(fillLayer);

        // Round caps and joins smooth the outline at line ends and corners.
        LineLayer lineLayer = new LineLayer(lineLayerId, lineSourceId).withProperties(
                lineColor(convertColor(options.getStrokeColor())),
                lineWidth(options.getStrokeWidth()),
                lineCap("round"),
                lineJoin("round")
        );
        addLayer(lineLayer);
    }

    /**
     * 删除指定孔洞轮廓
     *
     * @param options 孔洞轮廓配置
     */
    public void removeHoleOutline(PolygonHoleOutlineOptions options) {
        if (options == null) {
            return;
        }
        if (!isStyleReady()){
            return;
        }
        // Without a key id none of the suffixed keys can be rebuilt.
        if (TextUtils.isEmpty(options.getOptionsKeyID())){
            return;
        }
        // Looked up with the same suffixed key used when storing.
        lineSourceId = sourceIds.get(options.getOptionsKeyID()+"LINE_SOURCE_ID");
        fillLayerId = layerIds.get(options.getOptionsKeyID()+"FILL-LAYER-ID");
        lineLayerId = layerIds.get(options.getOptionsKeyID()+"LINE-LAYER-ID");
        // Both layers are removed before the source they read from.
        removeLayer(fillLayerId);
        removeLayer(lineLayerId);
        removeSource(lineSourceId);
    }

    @Override
    public void removeAll() {
        if (!isStyleReady()){
            return;
        }
        // Whole maps can be handed over because every value in layerIds is a layer id and every
        // value in sourceIds is a source id.
        removeLayers(layerIds);
        removeSources(sourceIds);
    }
}
