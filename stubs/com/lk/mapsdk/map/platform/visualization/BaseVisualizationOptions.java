// Stand-in for the LK map SDK's BaseVisualizationOptions: the base of the data-visualization
// options; each instance has its own key id under which its manager files its sources and layers.
package com.lk.mapsdk.map.platform.visualization;

import com.lk.mapsdk.map.platform.utils.MapIdCreator;

public abstract class BaseVisualizationOptions {
    public final String optionsKeyID = MapIdCreator.createId("visualization_options_");

    public String getOptionsKeyID() {
        return optionsKeyID;
    }

    public String getClassName() {
        return getClass().getName();
    }
}
