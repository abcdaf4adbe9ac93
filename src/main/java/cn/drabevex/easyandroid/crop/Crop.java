/*
 * Thin wrapper over the crop library's builder that fixes where the output goes and which request
 * code is used. of() picks a fresh output file in the image cache directory, asSquare() is
 * optional, and start() launches the crop screen. The result is read back in onActivityResult
 * through getOutputFilePath.
 */
package cn.drabevex.easyandroid.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.drabevex.easyandroid.util.file.CacheUtils;

import java.io.File;

/**
 * Crops a picture with the android-crop screen (com.soundcloud.android.crop.CropImageActivity):
 * Crop.of(context, file).asSquare().start(activity); the result comes to onActivityResult with
 * REQUEST_CROP, and getOutputFilePath gives the cropped file (a JPEG in the image cache).
 */
public class Crop {
    /**
     * Callers compare requestCode in onActivityResult with this value to recognise the crop
     * result.
     */
    public static final int REQUEST_CROP = 10021;

    private final com.soundcloud.android.crop.Crop crop;

    private Crop(com.soundcloud.android.crop.Crop crop) {
        this.crop = crop;
    }

    public static Crop of(Context context, File source) {
        // The millisecond timestamp keeps successive crops from overwriting each other's output,
        // unless two start within the same millisecond.
        File output = new File(CacheUtils.getCacheImgDir(context), "crop_" + System.currentTimeMillis() + ".jpg");
        return new Crop(com.soundcloud.android.crop.Crop.of(Uri.fromFile(source), Uri.fromFile(output)));
    }

    public Crop asSquare() {
        crop.asSquare();
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(crop.getIntent(activity), REQUEST_CROP);
    }

    /**
     * The cropped file's path from the result intent, or null when there is none.
     */
    public static String getOutputFilePath(Intent result) {
        Uri output = com.soundcloud.android.crop.Crop.getOutput(result);
        return output != null ? output.getPath() : null;
    }
}
