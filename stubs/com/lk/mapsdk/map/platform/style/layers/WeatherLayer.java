// Stand-in for the LK map SDK's WeatherLayer: the weather type and region it shows, kept as data.
package com.lk.mapsdk.map.platform.style.layers;

public class WeatherLayer extends Layer {
    public String weatherType;
    public double[] weatherRegion;

    public WeatherLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public void setWeather(String type, double[] region) {
        this.weatherType = type;
        this.weatherRegion = region;
    }
}
