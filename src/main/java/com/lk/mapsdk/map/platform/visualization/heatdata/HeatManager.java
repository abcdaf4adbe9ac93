/*
 * Renders point data as a heatmap that hands over to individual circles as the user zooms in.
 * addHeat creates one GeoJSON source per options key and puts two layers on it. The first is a
 * heatmap layer whose weight, intensity, radius and opacity depend on zoom or on a feature
 * property. The second is a circle layer placed beneath it, whose size and color follow the same
 * weight property. The ids of the source and both layers are stored per key, so removeHeat and
 * removeAllVisualizations can take them off the map.
 */
package com.lk.mapsdk.map.platform.visualization.heatdata;

import static com.lk.mapsdk.map.platform.style.expressions.Expression.get;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.heatmapDensity;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.interpolate;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.linear;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.literal;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.rgb;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.rgba;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.stop;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.zoom;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.HeatOptions;
import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.layers.HeatmapLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;

public class HeatManager extends BaseVisualizationAnnotationManager {

  /**
   * These are the ids generated by the latest add only; the maps below keep them per options key.
   */
  public String sourceId;

  public String heatLayerId;

  public String circleLayerId;

  public final ArrayMap<String, String> heatLayerIdMap = new ArrayMap<>();
  public final ArrayMap<String, String> circleLayerIdMap = new ArrayMap<>();
  public final ArrayMap<String, String> sourceIdMap = new ArrayMap<>();

  public HeatManager(WeakReference baseMapWrapperWeakReference) {
    super(baseMapWrapperWeakReference);
  }

  @Override
  public void addVisualization(BaseVisualizationOptions visualizationOptions) {
    addHeat((HeatOptions) visualizationOptions);
  }

  @Override
  public void removeVisualization(BaseVisualizationOptions visualizationOptions) {
    removeHeat((HeatOptions) visualizationOptions);
  }

  @Override
  public void releaseVisualization(BaseVisualizationOptions visualizationOptions) {
    HeatOptions heatOptions = (HeatOptions) visualizationOptions;
    release();
  }

  public void addHeat(HeatOptions options) {
    if (options == null) {
      return;
    }
    if (TextUtils.isEmpty(options.getOptionsKeyID())) {
      return;
    }
    // At least one data input is required; when both are present, the URI is the one used below.
    if (TextUtils.isEmpty(options.getGeojson()) && options.getUri() == null) {
      return;
    }
    if (!isMapReady()) {
      return;
    }
    // The weight key names the feature property that drives heat weight, circle size and circle
    // color, so nothing is drawn without it.
    if (TextUtils.isEmpty(options.getWeightKey())) {
      return;
    }
    sourceId = MapIdCreator.createId("HEAT_SOURCE_ID");
    sourceIdMap.put(options.getOptionsKeyID(), sourceId);
    GeoJsonSource geoJsonSource;
    if (options.getUri() != null) {
      geoJsonSource = new GeoJsonSource(sourceId, options.getUri());
      addSource(geoJsonSource);
    } else if (!TextUtils.isEmpty(options.getGeojson())) {
      geoJsonSource = new GeoJsonSource(sourceId, options.getGeojson());
      addSource(geoJsonSource);
    }
    heatLayerId = MapIdCreator.createId("HEAT_LAYER_ID");
    heatLayerIdMap.put(options.getOptionsKeyID(), heatLayerId);
    HeatmapLayer heatmapLayer = new HeatmapLayer(heatLayerId, sourceId);
    heatmapLayer.setMaxZoom(20);
    // Weight maps the property linearly from min weight to max weight onto 0..1, so with min 0 and
    // max 100 a feature valued 50 weighs 0.5. Intensity rises from 1 at zoom 0 to 3 at zoom 6,
    // giving 2 at zoom 3. Radius grows from 2 at zoom 0 to 20 at zoom 20, giving 11 at zoom 10.
    // Opacity fades from 1 at zoom 16 to 0 at zoom 20.
    heatmapLayer.setProperties(
        // Color ramp for heatmap.  Domain is 0 (low) to 1 (high).
        // Begin color ramp at 0-stop with a 0-transparency color
        // to create a blur-like effect.
        PropertyFactory.heatmapColor(
            interpolate(
                linear(), heatmapDensity(),
                literal(0), rgba(33, 102, 172, 0),
                literal(0.2), rgb(103, 169, 207),
                literal(0.4), rgb(209, 229, 240),
                literal(0.6), rgb(253, 219, 199),
                literal(0.8), rgb(239, 138, 98),
                literal(1), rgb(178, 24, 43)
            )
        ),
        // Increase the heatmap weight based on frequency and property magnitude
        PropertyFactory.heatmapWeight(
            interpolate(
                linear(), get(options.getWeightKey()),
                stop(options.getMinWeight(), 0),
                stop(options.getMaxWeight(), 1)
            )
        ),
        // Increase the heatmap color weight weight by zoom level
        // heatmap-intensity is a multiplier on top of heatmap-weight
        PropertyFactory.heatmapIntensity(
            interpolate(
                linear(), zoom(),
                stop(0, 1),
                stop(6, 3)
            )
        ),
        // Adjust the heatmap radius by zoom level
        PropertyFactory.heatmapRadius(
            interpolate(
                linear(), zoom(),
                stop(0, 2),
                stop(20, 20)
            )
        ),
        // Transition from heatmap to circle layer by zoom level
        PropertyFactory.heatmapOpacity(
            interpolate(
                linear(), zoom(),
                stop(16, 1),
                stop(20, 0)
            )
        )
    );
    // The heatmap layer is added first, so the circle layer can be placed below it by id
    // afterwards.
    addLayer(heatmapLayer);
    circleLayerId = MapIdCreator.createId("CIRCLE_LAYER_ID");
    circleLayerIdMap.put(options.getOptionsKeyID(), circleLayerId);

    CircleLayer circleLayer = new CircleLayer(circleLayerId, sourceId);
    int number = 6;
    // This builds six evenly spaced color stops, with spacing equal to max weight divided by six
    // and offset by min weight. With min 0 and max 60 the step is 10 and the stops are 0, 10, 20,
    // 30, 40 and 50, so the darkest red is reached at 50.
    double temp = options.getMaxWeight() / (number * 1.0d);
    double[] stops;
    stops = new double[number];
    for (int i = 0; i < number; i++) {
      stops[i] = options.getMinWeight() + i * temp;
    }
    // Circle radius is interpolated twice. By weight it runs between 1 and 4 at zoom 7 and between
    // 5 and 50 at zoom 16, and linearly by zoom between those two. Circles fade in between zoom 7
    // and 8 and have a white outline one unit wide.
    circleLayer.setProperties(
        // Size circle radius by weight and zoom level
        PropertyFactory.circleRadius(
            interpolate(
                linear(), zoom(),
                literal(7), interpolate(
                    linear(), get(options.getWeightKey()),
                    stop(options.getMinWeight(), 1),
                    stop(options.getMaxWeight(), 4)
                ),
                literal(16), interpolate(
                    linear(), get(options.getWeightKey()),
                    stop(options.getMinWeight(), 5),
                    stop(options.getMaxWeight(), 50)
                )
            )
        ),
        // 动态改变圆颜色
        PropertyFactory.circleColor(
            interpolate(linear(),
                get(options.getWeightKey()),
                literal(stops[0]), rgba(33, 102, 172, 0),
                literal(stops[1]), rgb(103, 169, 207),
                literal(stops[2]), rgb(209, 229, 240),
                literal(stops[3]), rgb(253, 219, 199),
                literal(stops[4]), rgb(239, 138, 98),
                literal(stops[5]), rgb(178, 24, 43)
            )
        ),
        // Transition from heatmap to circle layer by zoom level
        PropertyFactory.circleOpacity(
            interpolate(
                linear(), zoom(),
                stop(7, 0),
                stop(8, 1)
            )
        ),
        PropertyFactory.circleStrokeColor("white"),
        PropertyFactory.circleStrokeWidth(1.0f)
    );
    // The circle layer sits beneath the heatmap. Circles are fully opaque from zoom 8 on and show
    // through as the heatmap fades out between zoom 16 and 20.
    addLayerBelow(circleLayer, heatLayerId);
  }


  /**
   * 删除热力图图层
   *
   * @param options options
   */
  public void removeHeat(HeatOptions options) {
    if (options == null) {
      return;
    }
    if (TextUtils.isEmpty(options.getOptionsKeyID())) {
      return;
    }
    if (!isMapReady()) {
      return;
    }
    // The ids are looked up by key, and both layers are removed before the shared source they draw
    // from.
    String heatLayerId = this.heatLayerIdMap.get(options.getOptionsKeyID());
    String circleLayerId = this.circleLayerIdMap.get(options.getOptionsKeyID());
    String sourceID = this.sourceIdMap.get(options.getOptionsKeyID());
    removeLayer(heatLayerId);
    removeLayer(circleLayerId);
    removeSource(sourceID);
  }

  @Override
  public void removeAllVisualizations() {
    if (!isMapReady()) {
      return;
    }
    // Every id recorded in the maps is removed, with layers going before sources.
    removeLayers(heatLayerIdMap);
    removeLayers(circleLayerIdMap);
    removeSources(sourceIdMap);
  }

  public void release() {
  }
}
