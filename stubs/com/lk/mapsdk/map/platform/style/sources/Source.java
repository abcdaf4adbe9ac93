// Stand-in for the LK map SDK's style Source: the base of the data sources a Style holds.
package com.lk.mapsdk.map.platform.style.sources;

public abstract class Source {
    public final String id;

    public Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
