// Stand-in for Tencent map's BitmapDescriptorFactory (icons from bitmaps; none from null).
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap != null ? new BitmapDescriptor(bitmap) : null;
    }
}
