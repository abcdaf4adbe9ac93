/*
 * Holds a weather type, a region array and a tile string, with setters that return this so that
 * calls can be chained.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

public class WeatherOptions extends BaseVisualizationOptions {
    public String weatherType;
    public double[] weatherRegion;
    public String tile;

    public WeatherOptions() {
        // Preallocates four zeros, so getWeatherRegion returns a non-null array until
        // setWeatherRegion replaces it, and that setter accepts any length or null.
        weatherRegion = new double[4];
    }

    public String getTile() {
        return tile;
    }

    public double[] getWeatherRegion() {
        return weatherRegion;
    }

    public String getWeatherType() {
        return weatherType;
    }

    public WeatherOptions setTile(String tile) {
        this.tile = tile;
        return this;
    }

    public WeatherOptions setWeatherRegion(double[] weatherRegion) {
        this.weatherRegion = weatherRegion;
        return this;
    }

    public WeatherOptions setWeatherType(String weatherType) {
        this.weatherType = weatherType;
        return this;
    }
}
