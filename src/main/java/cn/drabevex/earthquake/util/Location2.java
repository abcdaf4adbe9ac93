/*
 * Android Location subclass that the app passes around; the no-argument form gives it an empty
 * provider name.
 */
package cn.drabevex.earthquake.util;

import android.location.Location;

/**
 * A position the app works with: a device fix (converted to GCJ-02 by the map fragments before it
 * is passed on) or a stored user position.
 */
public class Location2 extends Location {

    public Location2() {
        super("");
    }

    public Location2(Location location) {
        super(location);
    }
}
