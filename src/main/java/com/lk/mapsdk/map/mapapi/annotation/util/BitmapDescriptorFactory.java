package com.lk.mapsdk.map.mapapi.annotation.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lk.mapsdk.base.platform.mapapi.initializer.SDKInitializerImpl;
import com.lk.mapsdk.base.platform.mapapi.util.PhoneInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class is used to generate Bitmap Descriptor object to add marker in the map.
 */
public final class BitmapDescriptorFactory {
    private static final String TAG = "BitmapDescriptorFactory";

    /**
     * Get Bitmap descriptor from resources
     * @param resourceId Bitmap resource Id
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        // Returns null when no SDK user context is available, rather than throwing.
        Context context = SDKInitializerImpl.getSdkUserContext();
        if (context == null) {
            return null;
        }

        Resources res = context.getResources();

        Bitmap bmp = BitmapFactory.decodeResource(res, resourceId);
        if (bmp == null) {
            return null;
        }
        // The decoded bitmap is recycled as soon as the descriptor exists. The BitmapDescriptor
        // constructor must therefore take what it needs from it before returning.
        BitmapDescriptor desc = BitmapDescriptorFactory.fromBitmap(bmp);
        bmp.recycle();
        return desc;
    }

    /**
     * Get Bitmap descriptor from resources with dpi
     * @param resourceId Bitmap resource Id
     * @param dpi Dpi
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromResourceWithDpi(int resourceId, int dpi) {
        Context context = SDKInitializerImpl.getSdkUserContext();
        if (context == null) {
            return null;
        }

        Resources res = context.getResources();

        Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);
        if (bitmap == null) {
            return null;
        }

        // A non-positive dpi means the current device density. setDensity changes only how the
        // bitmap is scaled when drawn, not its pixels.
        if (dpi <= 0) {
            dpi = PhoneInfo.getDensityDPI();
        }
        bitmap.setDensity(dpi);
        BitmapDescriptor bitmapDescriptor = fromBitmap(bitmap);
        bitmap.recycle();
        return bitmapDescriptor;
    }

    /**
     * Get Bitmap descriptor from Bitmap
     * @param bitmap Bitmap Object
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        // A null bitmap gives a null result. Every other factory method in this class ends up
        // here.
        if (bitmap == null) {
            return null;
        }

        return new BitmapDescriptor(bitmap);
    }

    /**
     * Get Bitmap descriptor from View
     * @param view Input view
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromView(View view) {
        if (view == null) {
            return null;
        }
        // UNSPECIFIED lets the view report its own desired size. Measure and layout must run
        // before buildDrawingCache so the cache has a width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // May be null, for example for a view that measures to zero size. fromBitmap then returns
        // null.
        Bitmap bitmap = view.getDrawingCache();
        BitmapDescriptor bitmapDescriptor = fromBitmap(bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Frees the cache so the view does not keep it after the snapshot.
        view.destroyDrawingCache();
        return bitmapDescriptor;
    }

    /**
     * Get Bitmap descriptor from View with Dpi
     * @param view Input view
     * @param dpi Dpi
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromViewWithDpi(View view, int dpi) {
        if (view == null) {
            return null;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // Logs and returns null instead of passing null on to fromBitmap.
        if (bitmap == null) {
            Log.e(TAG, "Get bitmap failed");
            return null;
        }
        // Density is applied only once a cache bitmap exists. A non-positive dpi means device
        // density.
        if (dpi <= 0) {
            dpi = PhoneInfo.getDensityDPI();
        }
        bitmap.setDensity(dpi);
        BitmapDescriptor bitmapDescriptor = fromBitmap(bitmap);
        bitmap.recycle();
        view.destroyDrawingCache();
        return bitmapDescriptor;
    }

    /**
     * Get Bitmap descriptor from file
     * @param asset The name of a file in the app's private files directory
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromFile(String asset) {
        // A null or empty name returns null.
        if (asset == null || asset.equals("")) {
            return null;
        }
        Context context = SDKInitializerImpl.getSdkUserContext();
        if (context == null) {
            return null;

        }
        try {
            // openFileInput takes a name in the app's private files directory, not a path. A name
            // containing a path separator throws IllegalArgumentException, which is not caught
            // here.
            FileInputStream fileInputStream = context.openFileInput(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            // A stream that does not decode gives a null bitmap and falls through to return null.
            if (bitmap != null) {
                BitmapDescriptor bitmapDescriptor = fromBitmap(bitmap);
                bitmap.recycle();
                return bitmapDescriptor;
            }
        } catch (FileNotFoundException e) {
            // A missing file or a read error is logged and ends in a null result.
            Log.e(TAG, "FileNotFoundException happened", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException happened", e);
        }
        return null;
    }


    /**
     * Get Bitmap descriptor from file path
     * @param path The file path.
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Takes a file system path directly, unlike fromFile, so no context is needed.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        BitmapDescriptor bitmapDescriptor = fromBitmap(bitmap);
        bitmap.recycle();
        return bitmapDescriptor;
    }

    /**
     * Get Bitmap descriptor from file path with dpi
     * @param path The file path.
     * @param dpi Dpi
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromPathWithDpi(String path, int dpi) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // A non-positive dpi means the current device density.
        if (dpi <= 0) {
            dpi = PhoneInfo.getDensityDPI();
        }
        bitmap.setDensity(dpi);
        BitmapDescriptor bitmapDescriptor = fromBitmap(bitmap);
        bitmap.recycle();
        return bitmapDescriptor;
    }

    /**
     * Get Bitmap descriptor from file
     * @param asset The name of a file in the app's private files directory
     * @param dpi Set the dpi that the file is designed for.
     *            If it's less than or equal to 0, the dpi would be set to current device's density
     * @return Bitmap descriptor
     */
    public static BitmapDescriptor fromFileWithDpi(String asset, int dpi) {
        if (asset == null || asset.equals("")) {
            return null;
        }
        Context context = SDKInitializerImpl.getSdkUserContext();
        if (context == null) {
            return null;
        }
        try {
            FileInputStream fileInputStream = context.openFileInput(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            if (bitmap != null) {
                // The dpi is applied only after a successful decode. A non-positive value means
                // device density.
                if (dpi <= 0) {
                    dpi = PhoneInfo.getDensityDPI();
                }
                bitmap.setDensity(dpi);
                BitmapDescriptor bitmapDescriptor = fromBitmap(bitmap);
                bitmap.recycle();
                return bitmapDescriptor;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException happened", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException happened", e);
        }
        return null;
    }

}
