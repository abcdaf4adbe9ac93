/*
 * Applies custom style options to layers of a Style: each option's feature name is mapped to a
 * list of layer IDs, and its style map becomes zoom limits and layer properties set on each of
 * those layers. The feature-to-layer mapping is loaded lazily from JSON supplied by
 * DynamicCustomStyleLayerIdLoader, parsed with Gson into DynamicCustomStyleBean and cached in
 * featureNames until destory clears it. setCustomMapStyleData walks the options,
 * setCustomStyleByOptions drops incomplete ones, setCustomStyle resolves the layers, and
 * getPropertyValues with getPropertyValue turn string keys and values into PropertyValue objects.
 */
package com.lk.mapsdk.map.platform.style.customstyle;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lk.mapsdk.base.platform.mapapi.util.DynamicCustomStyleLayerIdLoader;
import com.lk.mapsdk.map.mapapi.customstyle.BaseFeatureElementType;
import com.lk.mapsdk.map.mapapi.customstyle.FeatureName;
import com.lk.mapsdk.map.mapapi.customstyle.LKCustomStyleOptions;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomStyleControllerImpl implements CustomStyleController {

    public Style style;

    /**
     * Cache of feature name to layer IDs; null until the first successful load and again after
     * destory, and a failed load leaves it null so the next lookup retries.
     */
    public Map<String, List<String>> featureNames;

    public CustomStyleControllerImpl(Style style) {
        this.style = style;
    }

    private List<String> getLayerIdsByFeature(FeatureName featureName) {
        if (featureName == null || TextUtils.isEmpty(featureName.getFeatureName())) {
            return null;
        }
        // Loads only when the cache is null or empty, so one parse serves all later lookups.
        if (featureNames == null || featureNames.isEmpty()) {
            String data = DynamicCustomStyleLayerIdLoader.getInstance().getCustomStyleLayerIds();
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            Gson gson = new Gson();
            DynamicCustomStyleBean bean = gson.fromJson(data, DynamicCustomStyleBean.class);
            if (bean == null || bean.getResult() == null || bean.getResult().isEmpty()) {
                return null;
            } else {
                featureNames = bean.getResult();
            }
        }
        // The feature name string is the map key; an unknown name or an empty list yields null,
        // which callers treat as nothing to style.
        List<String> layerIds = featureNames.get(featureName.getFeatureName());
        if (layerIds == null || layerIds.isEmpty()) {
            return null;
        }
        return layerIds;
    }

    /**
     * Turns one key/value pair into a property; keys not listed here, including minzoom and
     * maxzoom, yield null and are dropped by getPropertyValues. Numeric values go through
     * Float.valueOf, so a non-numeric string such as "wide" throws NumberFormatException out of
     * the whole call.
     */
    private PropertyValue<?> getPropertyValue(Map.Entry<String, String> entry) {
        PropertyValue<?> propertyValue = null;
        String styleId = entry.getKey();
        String styleValue = entry.getValue();
        switch (styleId) {
            case "line-width":
                propertyValue = PropertyFactory.lineWidth(Float.valueOf(styleValue));
                break;
            case "line-color":
                // Color values are parsed from rgba text by ColorUtils before being wrapped.
                propertyValue = PropertyFactory.lineColor(ColorUtils.rgbaToColor(styleValue));
                break;
            case "line-opacity":
                propertyValue = PropertyFactory.lineOpacity(Float.valueOf(styleValue));
                break;
            case "line-blur":
                propertyValue = PropertyFactory.lineBlur(Float.valueOf(styleValue));
                break;
            case "fill-extrusion-color":
                propertyValue = PropertyFactory.fillExtrusionColor(ColorUtils.rgbaToColor(styleValue));
                break;
            case "fill-extrusion-opacity":
                propertyValue = PropertyFactory.fillExtrusionOpacity(Float.valueOf(styleValue));
                break;
            case "fill-color":
                // fill-color的格式是rgba，例如：rgba（255，255，255，1）；
                propertyValue = PropertyFactory.fillColor(ColorUtils.rgbaToColor(styleValue));
                break;
            case "fill-opacity":
                propertyValue = PropertyFactory.fillOpacity(Float.valueOf(styleValue));
                break;
            case "fill-outline-color":
                // 填充边界的颜色
                propertyValue = PropertyFactory.fillOutlineColor(styleValue);
                break;
            case "icon-opacity":
                propertyValue = PropertyFactory.iconOpacity(Float.valueOf(styleValue));
                break;
            case "icon-rotate":
                propertyValue = PropertyFactory.iconRotate(Float.valueOf(styleValue));
                break;
            case "icon-size":
                propertyValue = PropertyFactory.iconSize(Float.valueOf(styleValue));
                break;
            case "text-color":
                propertyValue = PropertyFactory.textColor(ColorUtils.rgbaToColor(styleValue));
                break;
            case "text-size":
                propertyValue = PropertyFactory.textSize(Float.valueOf(styleValue));
                break;
            case "text-opacity":
                propertyValue = PropertyFactory.textOpacity(Float.valueOf(styleValue));
                break;
            case "text-halo-width":
                propertyValue = PropertyFactory.textHaloWidth(Float.valueOf(styleValue));
                break;
            case "text-halo-blur":
                propertyValue = PropertyFactory.textHaloBlur(Float.valueOf(styleValue));
                break;
            case "text-halo-color":
                propertyValue = PropertyFactory.textHaloColor(ColorUtils.rgbaToColor(styleValue));
                break;
            case "visibility":
                // The visibility value is passed through as the raw string.
                propertyValue = PropertyFactory.visibility(styleValue);
                break;
            default:
                break;
        }
        return propertyValue;
    }

    /**
     * Keeps the map's iteration order and skips unrecognised keys; a map holding only zoom keys
     * gives an empty array, not null.
     */
    private PropertyValue<?>[] getPropertyValues(Map<String, String> customStyles) {
        PropertyValue<?>[] propertyValues;
        Iterator<Map.Entry<String, String>> it = customStyles.entrySet().iterator();
        List<PropertyValue<?>> values = new ArrayList<PropertyValue<?>>();
        while (it.hasNext()) {
            PropertyValue<?> propertyValue = getPropertyValue(it.next());
            if (propertyValue == null) {
                continue;
            }
            values.add(propertyValue);
        }
        propertyValues = values.toArray(new PropertyValue<?>[values.size()]);
        return propertyValues;
    }

    private void setCustomStyle(FeatureName featureName, Map<String, String> customStyles) {
        if (featureName == null || customStyles == null || style == null) {
            return;
        }
        List<String> layerIds = getLayerIdsByFeature(featureName);
        if (layerIds == null || layerIds.isEmpty()) {
            return;
        }
        Iterator<String> it = layerIds.iterator();
        while (it.hasNext()) {
            // IDs that have no layer in the current style are skipped without error.
            Layer layer = style.getLayer(it.next());
            if (layer == null) {
                continue;
            }
            // Zoom limits are applied before checking properties, so a map with only minzoom or
            // maxzoom still sets them on each layer found.
            boolean minZoomOk = customStyles.containsKey("minzoom");
            boolean maxZoomOk = customStyles.containsKey("maxzoom");
            if (minZoomOk) {
                layer.setMinZoom(Float.valueOf(customStyles.get("minzoom")));
            }
            if (maxZoomOk) {
                layer.setMaxZoom(Float.valueOf(customStyles.get("maxzoom")));
            }
            // The array is rebuilt from the same map for every layer, so each layer found receives
            // identical properties.
            PropertyValue<?>[] propertyValues = getPropertyValues(customStyles);
            if (propertyValues == null || propertyValues.length <= 0) {
                // Skips only this layer's properties when there are no recognised properties;
                // later layers still get their zoom limits.
                continue;
            }
            layer.setProperties(propertyValues);
        }
    }

    /**
     * Options lacking an element type, a non-empty feature name or a non-empty style map are
     * ignored without error.
     */
    private void setCustomStyleByOptions(LKCustomStyleOptions options) {
        BaseFeatureElementType elementType = options.getElementType();
        if (elementType == null) {
            return;
        }
        FeatureName featureName = options.getFeatureName();
        if (featureName == null || TextUtils.isEmpty(featureName.getFeatureName())) {
            return;
        }
        Map<String, String> customStyles = elementType.getCustomStyles();
        if (customStyles == null || customStyles.isEmpty()) {
            return;
        }
        setCustomStyle(featureName, customStyles);
    }

    @Override
    public void destory() {
        // Clearing the cache makes the next lookup reload the mapping from
        // DynamicCustomStyleLayerIdLoader.
        if (featureNames != null) {
            featureNames.clear();
            featureNames = null;
        }
    }

    @Override
    public void setCustomMapStyleData(List<LKCustomStyleOptions> lists) {
        // Null or empty input does nothing; null entries are skipped and each remaining option is
        // applied on its own, in list order.
        if (lists == null || lists.isEmpty()) {
            return;
        }
        Iterator<LKCustomStyleOptions> it = lists.iterator();
        while (it.hasNext()) {
            LKCustomStyleOptions option = it.next();
            if (option == null) {
                continue;
            }
            setCustomStyleByOptions(option);
        }
    }

}
