// Stand-in for the Google Maps SDK's OnMapReadyCallback: what MapView.getMapAsync answers with its map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
