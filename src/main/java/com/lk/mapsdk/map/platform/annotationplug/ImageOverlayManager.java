/*
 * Shows a remote image on the map. Each image is added to the style as an ImageSource stretched
 * over a lat/lng quad and drawn by a RasterLayer with its own opacity and zoom range. Each
 * ImageOverlay is tracked in overlays under its raster layer id, which is also its overlay id.
 * Removal looks the layer up by that id and removes the layer and then its source. onDestroy
 * applies removal to every tracked overlay.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.mapapi.model.LatLngBounds;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.ImageOverlay;
import com.lk.mapsdk.map.mapapi.annotation.options.ImageOverlayOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.geometry.LatLngQuad;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.RasterLayer;
import com.lk.mapsdk.map.platform.style.sources.ImageSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageOverlayManager {

    public Style style;

    public Map<String, ImageOverlay> overlays = new HashMap<>();

    public ImageOverlayManager(LKMap lkMap) {
        // The style is read once here; every later add or remove goes to this same Style object.
        style = lkMap.getCurrentMapStyle();
    }

    public ImageOverlay createImageOverlay(ImageOverlayOptions imageOverlayOptions) {
        if (imageOverlayOptions == null) return null;
        // Null options or an empty URL return null before anything is added to the style.
        if (TextUtils.isEmpty(imageOverlayOptions.getOnlineDataUrl())) return null;

        // Without bounds, the image spans the whole world: longitude -180 to 180 and latitude -90
        // to 90.
        float topLeftLng = -180;
        float topLeftLat = 90;
        float bottomRightLng = 180;
        float bottomRightLat = -90;

        LatLngBounds latLngBounds = imageOverlayOptions.getLatLngBounds();
        if (latLngBounds != null) {
            // The southwest corner supplies the left longitude and bottom latitude; the northeast
            // corner supplies the right longitude and top latitude.
            topLeftLng = (float) latLngBounds.getSouthwestLatLng().getLongitude();//西南经度
            bottomRightLat = (float) latLngBounds.getSouthwestLatLng().getLatitude();//西南纬度
            bottomRightLng = (float) latLngBounds.getNortheastLatLng().getLongitude();//东北经度
            topLeftLat = (float) latLngBounds.getNortheastLatLng().getLatitude();//东北纬度
        }

        //添加source
        String imageSourceId = MapIdCreator.createId("image-source");
        // Corners go top-left, top-right, bottom-right, bottom-left. For example, SW (30, 100) and
        // NE (40, 110) give (40,100), (40,110), (30,110), (30,100). A malformed URL makes
        // URI.create throw before the source is added.
        ImageSource imageSource = new ImageSource(imageSourceId, new LatLngQuad(
                new LatLng(topLeftLat, topLeftLng),
                new LatLng(topLeftLat, bottomRightLng),
                new LatLng(bottomRightLat, bottomRightLng),
                new LatLng(bottomRightLat, topLeftLng)),
                URI.create(imageOverlayOptions.getOnlineDataUrl()));
        style.addSource(imageSource);

        //添加layer
        String rasterLayerId = MapIdCreator.createId("image-layer");
        RasterLayer rasterLayer = new RasterLayer(rasterLayerId, imageSourceId);
        rasterLayer.setProperties(PropertyFactory.rasterOpacity(imageOverlayOptions.getOpacity()));
        // The raster layer is visible only between the min and max display levels, used as zoom
        // bounds.
        rasterLayer.setMinZoom(imageOverlayOptions.getMinDisPlayLevel());
        rasterLayer.setMaxZoom(imageOverlayOptions.getMaxDisplayLevel());
        style.addLayer(rasterLayer);

        ImageOverlay overlay = new ImageOverlay();
        overlay.setMaxDisplayLevel(imageOverlayOptions.getMaxDisplayLevel());
        overlay.setMinDisPlayLevel(imageOverlayOptions.getMinDisPlayLevel());
        overlay.setOnlineDataUrl(imageOverlayOptions.getOnlineDataUrl());
        overlay.setLatLngBounds(imageOverlayOptions.getLatLngBounds());
        overlay.setOpacity(imageOverlayOptions.getOpacity());
        // The raster layer id doubles as the overlay id, which is what removeImageOverlay uses to
        // find the layer again.
        overlay.setImageOverlayId(rasterLayerId);
        overlays.put(rasterLayerId, overlay);
        return overlay;
    }

    public void onDestroy() {
        if (overlays == null || overlays.isEmpty()) {
            return;
        }
        // iterate over a copy of the keys since entries are removed inside the loop
        for (String key : new ArrayList<>(overlays.keySet())) {
            // Each entry is removed from the style and then from the map; clear afterwards drops
            // any null-valued entries left behind.
            if (overlays.get(key) != null) {
                removeImageOverlay(overlays.get(key));
                overlays.remove(key);
            }
        }
        overlays.clear();
    }

    public void removeImageOverlay(ImageOverlay overlay) {
        if (overlay == null) return;
        // Only overlays tracked in this manager are removed. This method leaves the map entry in
        // place; onDestroy removes it itself.
        if (!overlays.containsKey(overlay.getImageOverlayId())) {
            LKMapSDKLog.dforce("ImageOverlayManager", "The tile overlay not create can not delete, please create first");
            return;
        }
        RasterLayer rasterLayer = (RasterLayer) style.getLayerAs(overlay.getImageOverlayId());
        // If the style no longer has the layer, the source is left in place as well.
        if (rasterLayer == null) return;
        String imageSourceId = rasterLayer.getSourceId();
        // The layer goes before the source it still references.
        style.removeLayer(rasterLayer);
        style.removeSource(imageSourceId);
    }

}
