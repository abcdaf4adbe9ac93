/*
 * Turns TileOverlayOptions into a raster source plus a raster layer in the current map Style, and
 * tracks each resulting TileOverlay in a map keyed by its layer id. removeTileOverlay and
 * updateTileOverlay both look up the layer in the style by that id and reach the source through
 * the layer's source id, so they only act on overlays created here. updateTileOverlay tears down
 * and rebuilds the layer and source under their old ids, picking up the overlay's current fields.
 * onDestroy removes every tracked overlay from the style and empties the map.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLngBounds;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.TileOverlay;
import com.lk.mapsdk.map.mapapi.annotation.options.TileOverlayOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.RasterLayer;
import com.lk.mapsdk.map.platform.style.sources.RasterSource;
import com.lk.mapsdk.map.platform.style.sources.TileSet;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 自定义图层管理类
 */
public class TileOverlayManager {

    /**
     * 存放地图样式的属性
     */
    public Style style;
    /**
     * 存放底图对象
     */
    public Map<String, TileOverlay> overlays = new HashMap<>();

    /**
     * 管理自定义图层
     *
     * @param lkMap 通过map获取样式属性
     */
    public TileOverlayManager(LKMap lkMap) {
        // The style is captured once here, and every later call adds to or removes from this same
        // Style object.
        this.style = lkMap.getCurrentMapStyle();
    }


    /**
     * 通过参数生成底图图层
     *
     * @param options 封装有底图参数的opt对象
     * @return tileOverlay 返回生成的底图对象
     */
    public TileOverlay createTileOverlay(TileOverlayOptions options) {
        // Null options or an empty URL yield null, and nothing is added to the style.
        if (options == null) {
            return null;
        }
        if (TextUtils.isEmpty(options.getOnlineDataUrl())) {
            return null;
        }

        TileSet tileSet = new TileSet("tileset", options.getOnlineDataUrl());
        // 设置最大缩放层级
        tileSet.setMaxZoom(options.getMaxDisplayLevel());
        // 设置最小缩放层级
        tileSet.setMinZoom(options.getMinDisPlayLevel());
        LatLngBounds latLngBounds = options.getLatLngBounds();
        // Without bounds the tile set covers the whole world, longitude -180 to 180 and latitude
        // -90 to 90; given bounds are narrowed to float, the southwest corner supplying the
        // minimums and the northeast corner the maximums.
        float minLon = -180;
        float minLat = -90;
        float maxLon = 180;
        float maxLat = 90;
        if (latLngBounds != null) {
            minLon = (float) latLngBounds.getSouthwestLatLng().getLongitude();
            minLat = (float) latLngBounds.getSouthwestLatLng().getLatitude();
            maxLon = (float) latLngBounds.getNortheastLatLng().getLongitude();
            maxLat = (float) latLngBounds.getNortheastLatLng().getLatitude();
        }
        // 设置范围的边界
        tileSet.setBounds(minLon, minLat, maxLon, maxLat);

        if (options.getCenter() != null) {
            tileSet.setCenter(options.getCenter());
        }

        // The source and the layer get separate generated ids; only the layer id is stored on the
        // overlay, and later calls recover the source id from the layer.
        String sourceId = MapIdCreator.createId("custom-tile-source");
        // RasterSource 针对栅格瓦片图层需要的source对象
        RasterSource rasterSource = new RasterSource(sourceId, tileSet, options.getTileSize());
        // The source is added before the layer that refers to it by sourceId.
        style.addSource(rasterSource);

        String tileOverlayId = MapIdCreator.createId("custom-tile-layer");
        // RasterLayer 栅格瓦片图层，对应 RasterSource.
        RasterLayer rasterLayer = new RasterLayer(tileOverlayId, sourceId);
        rasterLayer.setProperties(PropertyFactory.rasterOpacity(options.getOpacity()));
        style.addLayer(rasterLayer);

        TileOverlay tileOverlay = new TileOverlay();
        // 设置最大缩放层级
        tileOverlay.setMaxDisplayLevel(options.getMaxDisplayLevel());
        // 设置最小缩放层级
        tileOverlay.setMinDisPlayLevel(options.getMinDisPlayLevel());
        // 设置在线数据链接
        tileOverlay.setOnlineDataUrl(options.getOnlineDataUrl());
        // 设置范围
        tileOverlay.setLatLngBounds(options.getLatLngBounds());
        // 设置中心点
        tileOverlay.setCenter(options.getCenter());
        // 设置透明度
        tileOverlay.setOpacity(options.getOpacity());
        // 设置图片尺寸
        tileOverlay.setTileSize(options.getTileSize());
        // The layer id doubles as the overlay id and as the key in overlays, which is what remove
        // and update check.
        tileOverlay.setTileOverlayId(tileOverlayId);
        overlays.put(tileOverlayId, tileOverlay);
        return tileOverlay;
    }

    /**
     * 销毁所有底图
     */
    public void onDestroy() {
        if (overlays == null || overlays.isEmpty()) {
            return;
        }
        // Iterates over a copy of the keys because entries are removed inside the loop; removing
        // through the live key set's owner during iteration would throw
        // ConcurrentModificationException.
        for (String s : new ArrayList<>(overlays.keySet())) {
            if (overlays.get(s) != null) {
                removeTileOverlay(overlays.get(s));
                overlays.remove(s);
            }
        }
        // Also drops any entries whose value was null, which the loop skips.
        overlays.clear();
    }

    /**
     * 根据不同的底图ID删除底图
     *
     * @param tileOverlay 需要删除的底图对象
     */
    public void removeTileOverlay(TileOverlay tileOverlay) {
        if (tileOverlay == null) {
            return;
        }
        // An overlay whose id is not tracked is logged and ignored, leaving the style untouched.
        if (!overlays.containsKey(tileOverlay.getTileOverlayId())) {
            LKMapSDKLog.dforce("TileOverlayManager", "The tile overlay not create can not delete, please create first");
            return;
        }

        // 移除底图的图层和瓦片
        RasterLayer rasterLayer = (RasterLayer) style.getLayerAs(tileOverlay.getTileOverlayId());
        // With no layer of this id in the style, nothing is removed.
        if (rasterLayer == null) {
            return;
        }
        // The overlay stays in overlays after this method; only onDestroy removes map entries.
        String sourceId = rasterLayer.getSourceId();
        // The layer goes before the source it uses, the reverse of the order they were added in.
        style.removeLayer(rasterLayer);
        style.removeSource(sourceId);
    }

    /**
     * 更新现有纹理的图层
     *
     * @param tileOverlay 需要更新的底图对象
     */
    public void updateTileOverlay(TileOverlay tileOverlay) {
        if (tileOverlay == null) {
            return;
        }
        // Update needs a tracked id and a non-empty URL; either failure is logged and the style is
        // left unchanged.
        if (!overlays.containsKey(tileOverlay.getTileOverlayId())) {
            LKMapSDKLog.dforce("TileOverlayManager", "The tile overlay not create can not update, please create first");
            return;
        }
        if (TextUtils.isEmpty(tileOverlay.getOnlineDataUrl())) {
            LKMapSDKLog.dforce("TileOverlayManager", "Can not update because url is empty");
            return;
        }
        // The tile set is rebuilt from the overlay's current fields in the same way
        // createTileOverlay builds it from options, including the world-wide default bounds.
        TileSet tileSet = new TileSet("tileset", tileOverlay.getOnlineDataUrl());
        // 设置最大缩放层级
        tileSet.setMaxZoom(tileOverlay.getMaxDisplayLevel());
        // 设置最小缩放层级
        tileSet.setMinZoom(tileOverlay.getMinDisPlayLevel());
        LatLngBounds latLngBounds = tileOverlay.getLatLngBounds();
        float minLon = -180;
        float minLat = -90;
        float maxLon = 180;
        float maxLat = 90;
        if (latLngBounds != null) {
            minLon = (float) latLngBounds.getSouthwestLatLng().getLongitude();
            minLat = (float) latLngBounds.getSouthwestLatLng().getLatitude();
            maxLon = (float) latLngBounds.getNortheastLatLng().getLongitude();
            maxLat = (float) latLngBounds.getNortheastLatLng().getLatitude();
        }
        // 设置范围的边界
        tileSet.setBounds(minLon, minLat, maxLon, maxLat);

        if (tileOverlay.getCenter() != null) {
            tileSet.setCenter(tileOverlay.getCenter());
        }

        String tileOverlayId = tileOverlay.getTileOverlayId();
        RasterLayer rasterLayer = (RasterLayer) style.getLayerAs(tileOverlayId);
        // The tile set is built before this check, so a missing layer discards it and changes
        // nothing.
        if (rasterLayer == null) {
            return;
        }
        // Reusing the old source id keeps both ids stable, so the overlay's id and the overlays
        // key stay valid after the rebuild.
        String sourceId = rasterLayer.getSourceId();
        style.removeLayer(rasterLayer);
        style.removeSource(sourceId);

        // A fresh layer carries the overlay's current opacity; the new source is added before the
        // layer, mirroring createTileOverlay.
        rasterLayer = new RasterLayer(tileOverlayId, sourceId);
        rasterLayer.setProperties(PropertyFactory.rasterOpacity(tileOverlay.getOpacity()));
        RasterSource rasterSource = new RasterSource(sourceId, tileSet, tileOverlay.getTileSize());
        style.addSource(rasterSource);
        style.addLayer(rasterLayer);
    }

}
