/*
 * Keeps at most one weather tile source and one weather layer on the map, both created the first
 * time add receives non-null options. add registers the source before the layer because the layer
 * is built from the source's id. remove and clear take both out again, layer first. update only
 * changes the weather type and region on the existing layer.
 */
package com.lk.mapsdk.map.platform.visualization.weather;

import com.lk.mapsdk.map.mapapi.annotation.options.WeatherOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.style.layers.WeatherLayer;
import com.lk.mapsdk.map.platform.style.sources.TileSet;
import com.lk.mapsdk.map.platform.style.sources.WeatherSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;

import java.lang.ref.WeakReference;

public class WeatherManager extends BaseVisualizationAnnotationManager<WeatherOptions> {

    public WeatherSource weatherSource;
    public WeatherLayer weatherLayer;

    public WeatherManager(WeakReference<LKMap> weakReference) {
        super(weakReference);
    }

    @Override
    public void add(WeatherOptions weatherOptions) {
        // Once a source exists, later add calls ignore the tile in the new options, so a different
        // tile set needs remove or clear first.
        if (weatherSource == null && weatherOptions != null) {
            String sourceId = MapIdCreator.createId("WEATHER_SOURCE_ID");
            weatherSource = new WeatherSource(sourceId, new TileSet("tileset", weatherOptions.getTile()));
            layerManager.addSource(weatherSource);
        }
        if (weatherLayer == null && weatherOptions != null) {
            String weatherLayerId = MapIdCreator.createId("WEATHER_LAYER_ID");
            // weatherSource is non-null here: either the block above just created it, or an
            // earlier add did.
            weatherLayer = new WeatherLayer(weatherLayerId, weatherSource.getId());
            weatherLayer.setWeather(weatherOptions.getWeatherType(), weatherOptions.getWeatherRegion());
            layerManager.addLayer(weatherLayer);
        }
    }

    @Override
    public void remove(WeatherOptions weatherOptions) {
        // Only a null check: the contents of the options play no part, and the current layer and
        // source are removed.
        if (weatherOptions == null) {
            return;
        }
        if (weatherLayer != null) {
            layerManager.removeLayer(weatherLayer);
            weatherLayer = null;
        }
        if (weatherSource != null) {
            layerManager.removeSource(weatherSource);
            weatherSource = null;
        }
    }

    @Override
    public void update(WeatherOptions weatherOptions) {
        // Before the first add, or after remove or clear, this does nothing.
        if (weatherLayer != null) {
            weatherLayer.setWeather(weatherOptions.getWeatherType(), weatherOptions.getWeatherRegion());
        }
    }

    @Override
    public void clear() {
        // Same teardown as remove, but without an options argument.
        if (weatherLayer != null) {
            layerManager.removeLayer(weatherLayer);
            weatherLayer = null;
        }
        if (weatherSource != null) {
            layerManager.removeSource(weatherSource);
            weatherSource = null;
        }
    }
}
