// Stand-in for the LK map SDK's BitmapDescriptor: the bitmap of a marker icon or pattern.
package com.lk.mapsdk.map.mapapi.annotation.util;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    public BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
