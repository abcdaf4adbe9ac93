// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (icons from bitmaps; none from null).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap != null ? new BitmapDescriptor(bitmap) : null;
    }
}
