/*
 * Draws one GeoJSON data set, given as a URI or as an inline string, as two style layers over a
 * single source: a fill layer filtered to Polygon features and a circle layer filtered to Point
 * features. Each add call mints fresh ids for the source and both layers. It records those ids in
 * three maps keyed by the options' key id, so remove can find exactly the pieces one call created
 * and removeAll can clear every recorded one. Both add and remove return at once while the style
 * is not ready.
 */
package com.lk.mapsdk.map.platform.visualization.multiplegeometries;

import static com.lk.mapsdk.map.platform.style.expressions.Expression.eq;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.literal;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.circleColor;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.circleRadius;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.fillColor;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.fillOpacity;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.MultipleGeometriesOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.layers.FillLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;

import java.lang.ref.WeakReference;
import java.net.URI;

public class MultipleGeometriesManager extends BaseVisualizationAnnotationManager<MultipleGeometriesOptions> {

    /**
     * Ids from the most recent add call only; each call overwrites them, so per-options lookups go
     * through the maps below instead.
     */
    public String fillLayerId;
    public String symbolLayerId;
    public String sourceId;

    /**
     * Each map goes from options key id to the id created for it; adding twice with the same key
     * id replaces the older entry, so remove can then find only the newer id.
     */
    public final ArrayMap<String, String> fillLayerIds = new ArrayMap<>();
    public final ArrayMap<String, String> symbolLayerIds = new ArrayMap<>();
    public final ArrayMap<String, String> sourceIds = new ArrayMap<>();

    public MultipleGeometriesManager(WeakReference<LKMap> mapView) {
        super(mapView);
    }

    @Override
    public void add(MultipleGeometriesOptions options) {
        if (null == options){
            return;
        }
        if (!isStyleReady()){
            return;
        }

        URI sourceUri = options.getUri();
        String geoJsonStr = options.getGeoJson();

        // Nothing to draw unless at least one of the two inputs is present; when both are given,
        // the URI is used below.
        if (null == sourceUri){
            if (TextUtils.isEmpty(geoJsonStr)) {
                return;
            }
        }

        GeoJsonSource geoJsonSource = null;

        sourceId = MapIdCreator.createId("MULTIPLE_GEOJSON_SOURCE_ID");
        if (null != sourceUri) {
            geoJsonSource = new GeoJsonSource(sourceId, sourceUri);
        } else if (!TextUtils.isEmpty(geoJsonStr)){
            geoJsonSource = new GeoJsonSource(sourceId, geoJsonStr);
        }

        // Recorded before the layers exist, so the source id is stored even if adding a layer
        // later fails.
        sourceIds.put(options.getOptionsKeyID(), sourceId);
        //添加数据源
        addSource(geoJsonSource);
        //添加图层

        /*添加多边形 面图层*/
        fillLayerId = MapIdCreator.createId("MULTIPLE_DEPTH_POLYGON_FILL_LAYER_ID");
        FillLayer fillLayer = new FillLayer(fillLayerId, sourceId);
        fillLayer.setProperties(fillColor(convertColor(options.getFillColor())), fillOpacity(options.getOpacity()));
        // Filters on the "$type" key against Polygon, the counterpart of the Point filter on the
        // circle layer, so the one source feeds both layers.
        fillLayer.setFilter(eq(literal("$type"), literal("Polygon")));
        addLayer(fillLayer);
        fillLayerIds.put(options.getOptionsKeyID(), fillLayerId);


        /*添加圆点图层*/
        symbolLayerId = MapIdCreator.createId("MULTIPLE_DEPTH_NUMBER_SYMBOL_LAYER_ID");
        CircleLayer circleLayer = new CircleLayer(symbolLayerId, sourceId);
        circleLayer.setProperties(circleColor(convertColor(options.getCircleColor())),circleRadius(options.getCircleRadius()));
        circleLayer.setFilter(eq(literal("$type"), literal("Point")));
        addLayer(circleLayer);
        symbolLayerIds.put(options.getOptionsKeyID(), symbolLayerId);

    }

    @Override
    public void update(MultipleGeometriesOptions options) {

    }

    @Override
    public void remove(MultipleGeometriesOptions options) {
        if (null == options) {
            return;
        }
        if (!isStyleReady()){
            return;
        }
        // Lookups need the key id that add stored under; a key that add never stored gives null
        // ids here.
        String keyId = options.getOptionsKeyID();
        if (TextUtils.isEmpty(keyId)){
            return;
        }
        String fillLayerIdByKey = fillLayerIds.get(keyId);
        String symbolLayerIdByKey = symbolLayerIds.get(keyId);
        String sourceIdByKey = sourceIds.get(keyId);

        // Both layers are removed before the source they read from.
        removeLayer(fillLayerIdByKey);
        removeLayer(symbolLayerIdByKey);
        removeSource(sourceIdByKey);
    }

    @Override
    public void removeAll() {
        if (!isStyleReady()){
            return;
        }
        // Same order as remove: every recorded layer first, then every recorded source.
        removeLayers(fillLayerIds);
        removeLayers(symbolLayerIds);
        removeSources(sourceIds);
    }
}
