/*
 * Builds a clustered point display on the map's current style. startClustered adds one clustered
 * GeoJSON source from the options' marker points, then three layers that read it: a symbol layer
 * for single points using the item icon, a circle layer for clusters, and a symbol layer that
 * writes each cluster's point count. The generated ids are kept in public fields so onDestroy can
 * remove the image, the three layers and then the source. The style is read once, at construction.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import com.lk.mapsdk.map.mapapi.annotation.options.ClusterOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.GeoJsonDataUtils;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

/**
 * <p>
 *                     聚合显示图层管理类
 * </p>
 * 聚合显示图层管理类用于创建、移除图层。
 */

public final class ClusterManager {

    public final Style style;
    public final ClusterOptions options;

    // img source layer id
    public String sourceId;
    public String imageId;
    public String unclusteredLayerId;
    // circle layer id
    public String clusterLayerId;
    // symbol layer id
    public String clusterCountLayerId;

    /**
     * If the map has no current style yet, style stays null, so startClustered throws and
     * onDestroy does nothing.
     */
    public ClusterManager(LKMap lkMap, ClusterOptions options) {
        this.style = lkMap.getCurrentMapStyle();
        this.options = options;
    }

    public void onDestroy() {
        if(null == style) return;
        // 移除图片
        style.removeImage(imageId);

        // 移除图层
        style.removeLayer(unclusteredLayerId);
        style.removeLayer(clusterLayerId);
        style.removeLayer(clusterCountLayerId);

        // 移除数据源（图层已移除，数据源不再被使用）
        style.removeSource(sourceId);
    }

    public void startClustered() {
        if (null == style){
            throw new IllegalArgumentException("LKMapSDKException: Map not already, please check!");
        }

        if (null == options){
            throw new IllegalArgumentException("LKMapSDKException: ClusterOptions is null, must be applied!");
        }

        //配置聚合属性参数
        GeoJsonOptions geoJsonOptions = new GeoJsonOptions()
                .withCluster(true)//设置开启聚合
                .withClusterMaxZoom(options.getMaxZoom())//聚合的最大级别
                .withClusterRadius(options.getRadius());//聚合半径



        //创建一个GeoJson对象，用于封装我们的所有的点数据
        sourceId = MapIdCreator.createId("cluster_source_id_");
        // Each call gets a fresh prefixed id, so calling startClustered again adds a second source
        // and layer set and overwrites the stored ids; onDestroy then removes only the latest set.
        GeoJsonSource source = new GeoJsonSource(sourceId,
                GeoJsonDataUtils.getPointGenerate(options.getMarkerPoints()), geoJsonOptions);
        style.addSource(source);



        //没有聚合的点的样式，可以自定义图片
        //增加设置当前Marker图片到map样式中
        imageId = MapIdCreator.createId("lk_marker_image_id_");

        BitmapDescriptor itemIcon = options.getItemIcon();
        // Without an icon no image is registered, yet the unclustered layer below still names
        // imageId as its icon.
        if (itemIcon != null){
            style.addImage(imageId, itemIcon.getBitmap());
        }

        //向地图增加SymbolLayer图层，用于处理散点显示(未聚合)
        unclusteredLayerId = MapIdCreator.createId("unclustered_points_layer_id_");
        Layer unclustered = new SymbolLayer(unclusteredLayerId, sourceId);
        unclustered.setProperties(PropertyFactory.iconImage(imageId));
        ((SymbolLayer) unclustered).setFilter(Expression.not(Expression.has("point_count")));
        style.addLayer(unclustered);



        //聚合内容显示的层级以及样式
        int backgroundColor = options.getBackgroundColor();
        clusterLayerId = MapIdCreator.createId("cluster_layer_id_");
        CircleLayer circles = new CircleLayer(clusterLayerId, sourceId);
        circles.setProperties(
                PropertyFactory.circleColor(backgroundColor),//聚合图层颜色
                PropertyFactory.circleRadius(options.getItemRadius())//聚合图层半径
        );
        // point_count is converted to a number so the gte comparison below is numeric rather than
        // a string comparison.
        Expression pointCount = Expression.toNumber(Expression.get("point_count"));
        // Add a filter to the cluster layer that hides the circles based on "point_count"
        //只显示大于等于该值的聚合图层（聚合至少含两个点，所以每个聚合都显示）
        circles.setFilter(
                Expression.all(
                        Expression.has("point_count"),
                        Expression.gte(
                                pointCount,
                                Expression.literal(2)
                        )
                )
        );
        style.addLayer(circles);



        //创建SymbolLayer图层
        clusterCountLayerId = MapIdCreator.createId("cluster_count_layer_id_");
        // Added after the circle layer, so the count text is drawn above the circles.
        Layer count = new SymbolLayer(clusterCountLayerId, sourceId);
        // Allowing overlap and ignoring placement keeps every count label visible even when labels
        // collide. Without this, some clusters could show a circle with no number.
        count.setProperties(
                PropertyFactory.textField(Expression.toString(Expression.get("point_count"))),
                PropertyFactory.textSize((float) options.getItemTextSize()),
                PropertyFactory.textColor(options.getItemTextColor()),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(true)
        );
        // The counts come from the same source, so they follow the cluster maxZoom and radius set
        // in geoJsonOptions.
        style.addLayer(count);
    }
}
