// Stand-in for the LK map SDK's WeatherSource: the tile set of weather data.
package com.lk.mapsdk.map.platform.style.sources;

public class WeatherSource extends Source {
    public final TileSet tileSet;

    public WeatherSource(String id, TileSet tileSet) {
        super(id);
        this.tileSet = tileSet;
    }
}
