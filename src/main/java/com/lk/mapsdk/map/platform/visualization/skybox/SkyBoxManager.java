/*
 * Manages a single sky layer on the map's current style, captured once at construction.
 * createSkyBox replaces any existing layer with a fresh one, and showSkyBox then styles it from a
 * SkyBoxOption, so showSkyBox does nothing until createSkyBox has run. A "gradient" sky type gets
 * a linear interpolation over radial-progress stops plus a center and radius. An "atmosphere" type
 * gets sun position, sun intensity and colors, and any other type gets only the type and opacity.
 */
package com.lk.mapsdk.map.platform.visualization.skybox;

import static com.lk.mapsdk.map.platform.style.expressions.Expression.interpolate;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.linear;
import static com.lk.mapsdk.map.platform.style.expressions.Expression.stop;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyAtmosphereColor;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyAtmosphereHaloColor;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyAtmosphereSun;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyAtmosphereSunIntensity;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyGradient;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyGradientCenter;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyGradientRadius;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyOpacity;
import static com.lk.mapsdk.map.platform.style.layers.PropertyFactory.skyType;

import com.lk.mapsdk.map.mapapi.annotation.options.SkyBoxOption;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.SkyLayer;
import com.lk.mapsdk.map.platform.utils.ColorUtils;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SkyBoxManager {

    /**
     * Read once from the map in the constructor; stays null if the map reference is missing or
     * already cleared.
     */
    public Style mapStyle;
    public SkyLayer skyLayer;

    public SkyBoxManager(WeakReference<LKMap> mapView) {
        if (mapView == null || mapView.get() == null) {
            return;
        }
        LKMap mapboxMap = mapView.get();
        this.mapStyle = mapboxMap.getCurrentMapStyle();
    }

    /**
     * Removing first keeps at most one sky layer on the style; each call mints a new id.
     */
    public void createSkyBox() {
        if (skyLayer != null) {
            removeSkyBox();
        }
        String skyBoxId = MapIdCreator.createId("SKY_BOX_HEAT_LAYER_ID");
        skyLayer = new SkyLayer(skyBoxId);
        mapStyle.addLayer(skyLayer);
    }

    public void removeSkyBox() {
        if (skyLayer != null) {
            mapStyle.removeLayer(skyLayer);
        }
        // Cleared even when no layer was present, so showSkyBox does nothing until createSkyBox
        // runs again.
        skyLayer = null;
    }

    public void showSkyBox(SkyBoxOption option) {
        if (skyLayer != null && option != null) {
            skyLayer.withProperties(
                    skyType(option.getSkyType()),
                    skyOpacity(option.getSkyOpacity())

            );
            // Type matching ignores case, so "Gradient" and "gradient" both take this branch.
            if ("gradient".equalsIgnoreCase(option.getSkyType())) {
                //整个面图层设置渐变色
                int key = 0;
                final ArrayList<Float> progressList = option.getGradientProgress();
                // One stop per progress entry, and entry i pairs with gradient color i, so the
                // colors list needs at least as many entries as the progress list. For progress
                // [0.0, 1.0] and two colors, radial progress 0 maps to the first color and 1 to
                // the second, each turned into an rgba string.
                Expression.Stop[] stops = new Expression.Stop[progressList.size()];
                for (Float progress : progressList) {
                    stops[key] = stop(progress, ColorUtils.colorToRgbaString((Integer) option.getGradientColors().get(key)));
                    key++;
                }
                //中间位置 由内向外渐变
                this.skyLayer.withProperties(
                        skyGradient(interpolate(
                                linear(),
                                new Expression("sky-radial-progress"),
                                stops
                        )),
                        skyGradientCenter(new Float[]{ (float)option.getSkyGradientCenter().latitude(), (float)option.getSkyGradientCenter().longitude()}),
                        skyGradientRadius(option.getSkyGradientRadius())
                );
            } else if ("atmosphere".equalsIgnoreCase(option.getSkyType())) {
                // 更新图层的 sky-type 属性，设为 "atmosphere"
                this.skyLayer.withProperties(
                        skyType(option.getSkyType()),
                        skyAtmosphereSun(new Float[]{option.getSkyAtmosphereSun()[0], option.getSkyAtmosphereSun()[1]}),
                        skyAtmosphereSunIntensity(option.getSkyAtmosphereIntensity()),
                        skyAtmosphereColor(option.getSkyAtmosphereColor()),
                        skyAtmosphereHaloColor(option.getSkyAtmosphereHaloColor())
                );
            }
        }
    }
}
