/*
 * Draws a set of points whose look changes with zoom. A filled circle grows from a small to a big
 * radius between zoom 11 and 12, a circle of the big radius beneath it fades in between zoom 10.5
 * and 11, and an icon appears from zoom 12. Each add creates a source, an image and three layers
 * under fresh ids and records them in maps keyed by the options' key id, where the remove methods
 * look them up. The generic entry points cast their argument to CircleIconTransitionOptions and
 * forward it to the typed methods. Every add and remove overwrites the public single-id fields.
 */
package com.lk.mapsdk.map.platform.visualization.circleicontransition;

import static com.lk.mapsdk.map.platform.style.expressions.Expression.stop;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.zoom;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.options.CircleIconTransitionOptions;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;
import java.util.List;

public class CircleIconTransitionManager
        extends BaseVisualizationAnnotationManager {
    public final ArrayMap<String, String> sourceIds = new ArrayMap<>();
    /**
     * One map holds all three layer ids per option. They are told apart by appending the layer's
     * constant name to the key id, so key k gives kCIRCLE_ICON_ICON_LAYER_ID,
     * kCIRCLE_ICON_BASE_CIRCLE_LAYER_ID and kCIRCLE_ICON_SHADOW_CIRCLE_LAYER_ID.
     */
    public final ArrayMap<String, String> layerIds = new ArrayMap<>();
    /**
     * Maps an options key id to the image id registered for its icon. The image is removed
     * together with the option's layers.
     */
    public final ArrayMap<String, String> iconImageIds = new ArrayMap<>();

    /**
     * Working fields that hold only the ids from the most recent add or remove call.
     */
    public String sourceId;
    public String baseCircleLayerId;
    public String shadowCircleLayerId;
    public String iconLayerId;
    public String iconImageId;

    public CircleIconTransitionManager(WeakReference mapLKWeakReference) {
        super(mapLKWeakReference);
    }

    @Override
    public void addAnnotation(BaseVisualizationOptions options) {
        // The cast throws ClassCastException when the options are of another type.
        addCircleIconTransition((CircleIconTransitionOptions) options);
    }

    @Override
    public void removeAnnotation(BaseVisualizationOptions options) {
        removeCircleIconTransition((CircleIconTransitionOptions) options);
    }

    @Override
    public void updateAnnotation(BaseVisualizationOptions options) {
        CircleIconTransitionOptions circleIconTransitionOptions = (CircleIconTransitionOptions) options;
        updateCircleIconTransition();
    }

    /**
     * 添加图标和圆圈转换注解
     *
     * @param circleIconTransitionOptions 圆圈和图标转换的样式选项
     */
    public void addCircleIconTransition(CircleIconTransitionOptions circleIconTransitionOptions) {
        if (circleIconTransitionOptions == null) {
            return;
        }
        if (!isStyleReady()) {
            return;
        }
        // All five ids are created and recorded before the icon bitmap or the points are read.
        sourceId = MapIdCreator.createId("CIRCLE_ICON_SOURCE_ID");
        iconImageId = MapIdCreator.createId("CIRCLE_ICON_ICON_ID");
        iconLayerId = MapIdCreator.createId("CIRCLE_ICON_ICON_LAYER_ID");
        baseCircleLayerId = MapIdCreator.createId("CIRCLE_ICON_BASE_CIRCLE_LAYER_ID");
        shadowCircleLayerId = MapIdCreator.createId("CIRCLE_ICON_SHADOW_CIRCLE_LAYER_ID");
        sourceIds.put(circleIconTransitionOptions.getOptionsKeyID(), sourceId);
        layerIds.put(circleIconTransitionOptions.getOptionsKeyID() + "CIRCLE_ICON_ICON_LAYER_ID", iconLayerId);
        layerIds.put(circleIconTransitionOptions.getOptionsKeyID() + "CIRCLE_ICON_BASE_CIRCLE_LAYER_ID", baseCircleLayerId);
        layerIds.put(circleIconTransitionOptions.getOptionsKeyID() + "CIRCLE_ICON_SHADOW_CIRCLE_LAYER_ID", shadowCircleLayerId);
        iconImageIds.put(circleIconTransitionOptions.getOptionsKeyID(), iconImageId);
        // The bitmap is registered under iconImageId so that the icon layer can refer to it by
        // name through iconImage.
        addImage(iconImageId, circleIconTransitionOptions.getIcon().getBitmap());

        List<LatLng> points = circleIconTransitionOptions.getPoints();
        GeoJsonSource geoJsonSource = null;
        // Builds one Point feature per LatLng, in list order. Point.fromLngLat takes longitude
        // first, as GeoJSON requires. With null or empty points, geoJsonSource is still null when
        // it is passed to addSource.
        if (points != null && !points.isEmpty()) {
            Feature[] features = new Feature[points.size()];
            int featureIndex = 0;
            for (LatLng latLng : points) {
                features[featureIndex] = Feature.fromGeometry(Point.fromLngLat(
                        latLng.getLongitude(),
                        latLng.getLatitude()
                ));
                featureIndex++;
            }
            geoJsonSource = new GeoJsonSource(sourceId, FeatureCollection.fromFeatures(features));
        }
        addSource(geoJsonSource);

        // With a small radius of 4 and a big radius of 8, zoom 11.5 gives radius 6. Below zoom 11
        // the radius stays at 4, and above zoom 12 it stays at 8.
        CircleLayer baseCircleLayer = new CircleLayer(baseCircleLayerId, sourceId)
                .withProperties(
                        PropertyFactory.circleColor(circleIconTransitionOptions.getCircleColor()),
                        PropertyFactory.circleRadius(
                                Expression.interpolate(
                                        Expression.linear(), zoom(),
                                        stop(11f, circleIconTransitionOptions.getSmallCircleRadius()),
                                        stop(12f, circleIconTransitionOptions.getBigCircleRadius())
                                )
                        )
                );
        addLayer(baseCircleLayer);

        // Keeps the big radius at all zooms while its opacity rises from 0 at zoom 10.5 to 0.5 at
        // zoom 11, so zoom 10.75 gives 0.25. This happens just before the base circle starts
        // growing to meet it.
        CircleLayer shadowCircleLayer = new CircleLayer(shadowCircleLayerId, sourceId)
                .withProperties(
                        PropertyFactory.circleColor(circleIconTransitionOptions.getCircleColor()),
                        PropertyFactory.circleRadius(circleIconTransitionOptions.getBigCircleRadius()),
                        PropertyFactory.circleOpacity(
                                Expression.interpolate(Expression.linear(), zoom(),
                                        stop(10.5, 0),
                                        stop(11f, 0.5f)
                                )
                        )
                );
        // style is used directly here, so readiness is checked again before the shadow is inserted
        // beneath the base circle layer added above.
        if (isStyleReady()) {
            style.addLayerBelow(shadowCircleLayer, baseCircleLayerId);
        }
        SymbolLayer iconLayer = new SymbolLayer(iconLayerId, sourceId)
                .withProperties(
                        PropertyFactory.iconImage(iconImageId),
                        PropertyFactory.iconSize(1.5f),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconAllowOverlap(true)
                );
        // Starting at zoom 12 makes the icon appear exactly when the base circle reaches its big
        // radius. iconIgnorePlacement and iconAllowOverlap keep every icon drawn despite
        // collisions.
        iconLayer.setMinZoom(12f);
        addLayer(iconLayer);
    }

    /**
     * 删除图标和圆圈转换注解
     */
    public void removeCircleIconTransition(CircleIconTransitionOptions circleIconTransitionOptions) {
        if (circleIconTransitionOptions == null) {
            return;
        }
        if (!isStyleReady()) {
            return;
        }
        // The key id is required because every lookup below is built from it.
        if (TextUtils.isEmpty(circleIconTransitionOptions.getOptionsKeyID())) {
            return;
        }
        sourceId = sourceIds.get(circleIconTransitionOptions.getOptionsKeyID());
        iconImageId = iconImageIds.get(circleIconTransitionOptions.getOptionsKeyID());
        iconLayerId = layerIds.get(circleIconTransitionOptions.getOptionsKeyID() + "CIRCLE_ICON_ICON_LAYER_ID");
        baseCircleLayerId = layerIds.get(circleIconTransitionOptions.getOptionsKeyID() + "CIRCLE_ICON_BASE_CIRCLE_LAYER_ID");
        shadowCircleLayerId = layerIds.get(circleIconTransitionOptions.getOptionsKeyID() + "CIRCLE_ICON_SHADOW_CIRCLE_LAYER_ID");

        // Layers are removed first, then the image they draw and the source they read.
        removeLayer(iconLayerId);
        removeLayer(baseCircleLayerId);
        removeLayer(shadowCircleLayerId);
        removeImage(iconImageId);
        removeSource(sourceId);
    }

    public void updateCircleIconTransition() {

    }

    /**
     * 删除所有图标和圆圈转换注解
     */
    @Override
    public void removeAllAnnotations() {
        if (!isStyleReady()) {
            return;
        }
        // Clearing layerIds removes all three layers of every option, since each option stores its
        // layers there under suffixed keys.
        removeLayers(layerIds);
        removeImages(iconImageIds);
        removeSources(sourceIds);
    }
}
