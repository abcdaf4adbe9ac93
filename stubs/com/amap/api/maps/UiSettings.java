// Stand-in for AMap's UiSettings: keeps what the app sets (there are no controls to show).
package com.amap.api.maps;

public final class UiSettings {
    private int logoPosition;
    private boolean myLocationButtonEnabled;
    private boolean zoomControlsEnabled = true;

    public void setLogoPosition(int position) {
        logoPosition = position;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
