/*
 * Saves a bitmap as a JPEG in the shared image collection through MediaStore: it inserts a row
 * first, then compresses the bitmap into that row's output stream. On Android Q and later the row
 * is marked pending during the write and published afterwards. Errors are only logged, so the
 * caller gets no failure signal; success is reported with a toast.
 */
package cn.drabevex.easyandroid.util.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;

import java.io.OutputStream;

public class AlbumUtils {

    /**
     * Uses the default success message and a Pictures/<app name> folder.
     */
    public static void saveBitmapToAlbum(Context context, Bitmap bitmap, String imageName){
        saveBitmapToAlbum(context , bitmap , imageName , context.getString(R.string.social_save_image_success) , Environment.DIRECTORY_PICTURES+"/"+context.getString(R.string.app_name));
    }
    public static void saveBitmapToAlbum(Context context, Bitmap bitmap, String imageName, String successMsg , String relativePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName );
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds, hence milliseconds divided by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // An empty relativePath falls back to the same Pictures/<app name> folder.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, TextUtils.isEmpty(relativePath)?Environment.DIRECTORY_PICTURES+"/"+context.getString(R.string.app_name):relativePath);
            // IS_PENDING 1 keeps the item hidden from other apps until the flag is reset to 0
            // after the bitmap is written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // A failure in opening, compressing or updating is caught below and logged, and then no
        // toast is shown.
        try (OutputStream os = resolver.openOutputStream(uri)) {
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            // 更新图库
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            ToastUtils.show(context,TextUtils.isEmpty(successMsg)?context.getString(R.string.social_save_image_success):successMsg);
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
    }
}
