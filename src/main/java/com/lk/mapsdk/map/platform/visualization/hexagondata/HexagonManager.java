/*
 * Aggregates point data into hexagon cells on the map, with a point-count label on each cell.
 * addHexagon builds one GeoJSON source per options key, configured for optional clustering. It
 * then adds a symbol layer that prints the abbreviated count and a hexagon layer beneath it,
 * colored and weighted by point_count. Both layers are filtered to features that carry
 * point_count. Ids are kept per key, so removeHexagon, a re-add under the same key and
 * removeAllVisualizations can take away the source and its layers.
 */
package com.lk.mapsdk.map.platform.visualization.hexagondata;

import static com.lk.mapsdk.map.platform.style.expressions.Expression.all;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.get;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.has;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.interpolate;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.linear;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.literal;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.rgb;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.stop;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.textColor;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.textField;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.textFont;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.textSize;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.HexagonOptions;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.HexagonLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;
import java.util.Map;

public class HexagonManager extends BaseVisualizationAnnotationManager {

  /**
   * These are the ids generated by the latest add only; per-key ids live in the maps below.
   */
  public String sourceId;

  public String hexagonLayerId;

  public String symbolLayerId;

  public final ArrayMap<String, String> hexagonLayerIdMap = new ArrayMap<>();
  public final ArrayMap<String, String> symbolLayerIdMap = new ArrayMap<>();
  public final ArrayMap<String, String> sourceIdMap = new ArrayMap<>();

  public HexagonManager(WeakReference baseMapWrapperWeakReference) {
    super(baseMapWrapperWeakReference);
  }

  @Override
  public void addVisualization(BaseVisualizationOptions visualizationOptions) {
    addHexagon((HexagonOptions) visualizationOptions);
  }

  @Override
  public void removeVisualization(BaseVisualizationOptions visualizationOptions) {
    removeHexagon((HexagonOptions) visualizationOptions);
  }

  @Override
  public void releaseVisualization(BaseVisualizationOptions visualizationOptions) {
    HexagonOptions hexagonOptions = (HexagonOptions) visualizationOptions;
    release();
  }

  /**
   * 添加蜂窝图
   *
   * @param hexagonOptions options
   */
  public void addHexagon(HexagonOptions hexagonOptions) {
    if (hexagonOptions == null) {
      return;
    }
    if (TextUtils.isEmpty(hexagonOptions.getOptionsKeyID())) {
      return;
    }
    // The add proceeds when either inline GeoJSON or a URI is given; when both are given, the URI
    // is used.
    if (!(TextUtils.isEmpty(hexagonOptions.getGeojson())) || (hexagonOptions.getUri() != null)) {
      if (!isMapReady()) {
        return;
      }
      // A repeated key first has its old layers and source removed, and the puts below overwrite
      // its entries with new ids, so a re-add replaces the old drawing rather than stacking on it.
      if (sourceIdMap.containsKey(hexagonOptions.getOptionsKeyID())) {
        removeHexagon(hexagonOptions);
      }
      sourceId = MapIdCreator.createId("HEXAGON_SOURCE_ID");
      sourceIdMap.put(hexagonOptions.getOptionsKeyID(), sourceId);
      // The cluster flag, cluster max zoom and cluster radius come from the options, and they
      // decide which features carry point_count and point_count_abbreviated for the layers below.
      GeoJsonOptions geoJsonOptions = new GeoJsonOptions();
      geoJsonOptions.withOverlap(false);//抽稀
      geoJsonOptions.withMaxZoom(hexagonOptions.getMaxZoom());
      //设置是否开启聚合
      geoJsonOptions.withCluster(hexagonOptions.isCluster());
      geoJsonOptions.withClusterMaxZoom(hexagonOptions.getClusterMaxZoom()); //设置最大聚合缩放类别
      geoJsonOptions.withClusterRadius(hexagonOptions.getClusterRadius());//设置聚合半径
      GeoJsonSource geoJsonSource;
      if (hexagonOptions.getUri() != null) {
        geoJsonSource = new GeoJsonSource(sourceId, hexagonOptions.getUri(), geoJsonOptions);
        addSource(geoJsonSource);
      } else if (!TextUtils.isEmpty(hexagonOptions.getGeojson())) {
        geoJsonSource = new GeoJsonSource(sourceId, hexagonOptions.getGeojson(), geoJsonOptions);
        addSource(geoJsonSource);
      }

      //聚合点数文字图层
      symbolLayerId = MapIdCreator.createId("CIRCLE_LAYER_ID");
      symbolLayerIdMap.put(hexagonOptions.getOptionsKeyID(), symbolLayerId);
      SymbolLayer countSymbolLayer = new SymbolLayer(symbolLayerId, sourceId);
      countSymbolLayer.setProperties(
          textField(get("point_count_abbreviated")),//显示聚合点数
          textColor(Color.BLACK),
          textFont(new String[]{"Noto Sans CJK SC DemiLight"}),
          textSize(12f));//设置对应文字标签
      countSymbolLayer.setFilter(has("point_count"));//只保留聚合点
      addLayer(countSymbolLayer);

      hexagonLayerId = MapIdCreator.createId("HEXAGON_LAYER_ID");
      hexagonLayerIdMap.put(hexagonOptions.getOptionsKeyID(), hexagonLayerId);
      HexagonLayer hexagonLayer = new HexagonLayer(hexagonLayerId, sourceId);
      // The layer's max zoom uses the same option as the source max zoom set above.
      hexagonLayer.setMaxZoom(hexagonOptions.getMaxZoom());
      hexagonLayer.setHexagonStrokeColor(hexagonOptions.getStrokeColor());//设置轮廓颜色
      hexagonLayer.setHexagonStrokeWidth(hexagonOptions.getStrokeWidth());//设置轮廓宽度
      hexagonLayer.setHexagonStrokeOpacity(hexagonOptions.getStrokeOpacity());//设置轮廓透明度
      hexagonLayer.setHexagonGap(hexagonOptions.getGap());//设置蜂窝之间的间隙
      // 设置渐变色
      ArrayMap<Integer, Integer> frame = hexagonOptions.getNumColors();
      // This is a flattened stop list for interpolate: each color entry fills two slots, its
      // point-count key and then its color, so three entries give six expressions.
      Expression[] expressions = new Expression[frame.size() * 2];
      int count = 0;
      for (Map.Entry<Integer, Integer> entry : frame.entrySet()) {
        expressions[count] = literal(entry.getKey());
        // Only red, green and blue are read from the color int, so its alpha is not carried into
        // the expression; cell transparency is set separately through hexagonOpacity.
        expressions[count + 1] = rgb(Color.red(entry.getValue()), Color.green(entry.getValue()),
            Color.blue(entry.getValue()));
        count += 2;

      }
      // Color and weight both follow point_count. Weight rises linearly from 0 at min weight to 1
      // at max weight, so min 0 and max 200 give 0.25 at a count of 50. Radius and opacity are
      // single values for every cell.
      hexagonLayer.withProperties(
          // 设置蜂窝颜色
          PropertyFactory.hexagonColor(interpolate(linear(), get("point_count"), expressions)),
          // 设置渐变权重比
          PropertyFactory.hexagonWeight(
              interpolate(
                  linear(), get("point_count"),
                  stop(hexagonOptions.getMinWeight(), 0),
                  stop(hexagonOptions.getMaxWeight(), 1)
              )
          ),
          //// 设置蜂窝的半径大小
          PropertyFactory.hexagonRadius(literal(hexagonOptions.getRadius())),
          //设置蜂窝的透明度
          PropertyFactory.hexagonOpacity(literal(hexagonOptions.getOpacity())));
      hexagonLayer.setFilter(all(has("point_count")));//只保留聚合点
      addLayerBelow(hexagonLayer, symbolLayerId);
    }
  }


  /**
   * Looks up the ids stored under the key and removes both layers before the shared source they
   * read from.
   */
  public void removeHexagon(HexagonOptions hexagonOptions) {
    if (hexagonOptions == null) {
      return;
    }
    if (TextUtils.isEmpty(hexagonOptions.getOptionsKeyID())) {
      return;
    }
    if (!isMapReady()) {
      return;
    }
    String hexagonLayerId = this.hexagonLayerIdMap.get(hexagonOptions.getOptionsKeyID());
    String symbolLayerId = this.symbolLayerIdMap.get(hexagonOptions.getOptionsKeyID());
    String sourceID = this.sourceIdMap.get(hexagonOptions.getOptionsKeyID());
    removeLayer(hexagonLayerId);
    removeLayer(symbolLayerId);
    removeSource(sourceID);
  }

  @Override
  public void removeAllVisualizations() {
    if (!isMapReady()) {
      return;
    }
    // Clears every id recorded in the maps, removing layers first and then sources.
    removeLayers(hexagonLayerIdMap);
    removeLayers(symbolLayerIdMap);
    removeSources(sourceIdMap);
  }

  public void release() {
  }
}
