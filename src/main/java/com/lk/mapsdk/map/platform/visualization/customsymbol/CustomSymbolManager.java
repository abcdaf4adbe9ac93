/*
 * Draws point data as icons, text or both from CustomSymbolOptions. Each options object gets one
 * GeoJSON source, one SymbolLayer and possibly several registered bitmaps. The source comes from a
 * URI or a GeoJSON string. The layer picks each feature's icon by matching the property named by
 * the icon key against the icon mapping names, and takes its label from the property named by the
 * text key. Source and layer ids are kept in sourceIds and layerIds under the options key ID for
 * removal.
 */
package com.lk.mapsdk.map.platform.visualization.customsymbol;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.CustomSymbolOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CustomSymbolManager extends BaseVisualizationAnnotationManager {
    /**
     * Overwritten by each add; the ids for each key live in sourceIds.
     */
    public String sourceId;
    /**
     * Both maps go from options key ID to a generated id; removal reads them, and entries are not
     * deleted in this class.
     */
    public final ArrayMap<String, String> layerIds = new ArrayMap<>();
    public final ArrayMap<String, String> sourceIds = new ArrayMap<>();

    public CustomSymbolManager(WeakReference weakReference) {
        super(weakReference);
    }

    @Override
    public void onAdd(BaseVisualizationOptions options) {
        addCustomSymbol((CustomSymbolOptions) options);
    }

    @Override
    public void onRemove(BaseVisualizationOptions options) {
        removeCustomSymbol((CustomSymbolOptions) options);
    }

    @Override
    public void onUpdate(BaseVisualizationOptions options) {
        updateCustomSymbol();
    }

    public void addCustomSymbol(CustomSymbolOptions options) {
        if (null == options) {
            return;
        }
        if (TextUtils.isEmpty(options.getOptionsKeyID())) {
            return;
        }
        if (!isAvailable()) {
            return;
        }
        // 创建数据源
        sourceId = MapIdCreator.createId("CUSTOM_SYMBOL_SOURCE_ID");
        // Keyed
        sourceIds.put(options.getOptionsKeyID(), sourceId);
        GeoJsonSource s = null;
        URI uri = options.getUri();
        String geoJson = options.getGeoJson();

        if (uri == null && TextUtils.isEmpty(geoJson)) {
            return;
        }

        // A URI wins over a GeoJSON string when both are set; unlike the line manager, no line
        // metrics are requested.
        if (uri != null) {
            s = new GeoJsonSource(sourceId, uri);
        } else if (!TextUtils.isEmpty(geoJson)) {
            s = new GeoJsonSource(sourceId, geoJson);
        }
        addSource(s);
        // 创建渲染层
        String layerId = MapIdCreator.createId("CUSTOM_SYMBOL_LAYER_ID");
        // Keyed
        layerIds.put(options.getOptionsKeyID(), layerId);
        SymbolLayer symbolLayer = new SymbolLayer(layerId, sourceId);
        // Icon
        if (!TextUtils.isEmpty(options.getIconKey())) {
            // Image placeholder
            String emptyIconKey = "";
            // Data Key
            Expression key = Expression.get(options.getIconKey());

            List<String> matches = null;
            // Create image mapping
            if (null != options.getIconMappings() && !options.getIconMappings().isEmpty()) {
                matches = new ArrayList<>();

                if (null != options.getIconMappings() && !options.getIconMappings().isEmpty()) {

                    for (PropertyValue<BitmapDescriptor> v : options.getIconMappings()) {
                        // create bitmap image id.

                        if (v.getValue() == null) {
                            continue;
                        }

                        // Every non-null mapping gets its own generated image id, so matches holds
                        // ids in mapping order with nulls dropped.
                        String imageId = MapIdCreator.createId("CUSTOM_SYMBOL_IMAGE_ID");

                        addBitmap(imageId, v.getValue().getBitmap());

                        matches.add(imageId);
                    }
                }
            }
            Expression.Stop[] stops = null;
            if (null != matches && !matches.isEmpty()) {
                // Map each mapping name to its image id
                stops = new Expression.Stop[matches.size()];
                int k = 0;
                // This second pass skips nulls exactly as the first one does, which keeps k
                // aligned with matches. For mappings A (null), B and C, matches is [id1, id2], so
                // B maps to id1 and C to id2.
                for(PropertyValue<BitmapDescriptor> v : options.getIconMappings()) {
                    if (v.getValue() == null) {
                        continue;
                    }
                    // The mapping's name is the property value the match compares against.
                    stops[k] = Expression.stop(v.name, matches.get(k));

                    k++;
                }
            }

            // The single allowOverlap flag sets both iconIgnorePlacement and iconAllowOverlap, and
            // the icon size stays at 1.
            symbolLayer.withProperties(
                    // Combined image
                    PropertyFactory.iconImage(Expression.match(key, Expression.literal(emptyIconKey), stops)),
                    // Set scale size
                    PropertyFactory.iconSize(1F),
                    // Whether to ignore the space occupied by the map symbol icon
                    PropertyFactory.iconIgnorePlacement(options.isAllowOverlap()),
                    // Whether or not to allow markers or tags to overwrite icons or texts on the map
                    PropertyFactory.iconAllowOverlap(options.isAllowOverlap())
            );
        }
        // Text
        if (!TextUtils.isEmpty(options.getTextKey())) {
            // Data Key
            Expression key = Expression.get(options.getTextKey());
            // The text field reads the feature property named by the text key. The text color goes
            // through toMapColor, while the halo color is passed as given, and allowOverlap again
            // sets both placement flags.
            symbolLayer.withProperties(
                    PropertyFactory.textField(key),
                    // Configure text color
                    PropertyFactory.textColor(Expression.color(toMapColor(options.getTextColor()))),
                    // Configure text border color
                    PropertyFactory.textHaloColor(options.getTextHaloColor()),
                    // Configure text border width
                    PropertyFactory.textHaloWidth(options.getTextHaloWidth()),
                    // Configure Text Size
                    PropertyFactory.textSize(options.getTextSize()),
                    // Whether to ignore the space occupied by the map text
                    PropertyFactory.textIgnorePlacement(options.isAllowOverlap()),
                    // Whether or not to allow markers or tags to overwrite icons or texts on the map
                    PropertyFactory.textAllowOverlap(options.isAllowOverlap())
            );
        }

        addLayer(symbolLayer);
    }

    public void removeCustomSymbol(CustomSymbolOptions options) {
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
        // As in the line manager, both map entries remain after removal.
        removeLayer(layerId);
        removeSource(sourceId);
    }

    public void updateCustomSymbol() {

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
