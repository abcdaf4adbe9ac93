// Stand-in for the LK map SDK's MapConstants.
package com.lk.mapsdk.map.platform.constants;

import java.util.Locale;

public class MapConstants {
    public static final Locale LKMAP_LOCALE = Locale.US;
}
