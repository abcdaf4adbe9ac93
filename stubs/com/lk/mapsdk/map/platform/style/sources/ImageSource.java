// Stand-in for the LK map SDK's ImageSource: an image URL placed on four corners.
package com.lk.mapsdk.map.platform.style.sources;

import com.lk.mapsdk.map.platform.geometry.LatLngQuad;

import java.net.URI;

public class ImageSource extends Source {
    public final LatLngQuad coordinates;
    public final URI uri;

    public ImageSource(String id, LatLngQuad coordinates, URI uri) {
        super(id);
        this.coordinates = coordinates;
        this.uri = uri;
    }
}
