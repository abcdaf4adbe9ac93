/*
 * Fluent builder that stores image selection options as extras on one Intent and launches a picker
 * activity for result. Each option method writes one extra and returns the builder. start asks
 * getIntent to choose the target class and launches with request code 10041 from an activity or a
 * fragment. getSelectFilePathList reads the "EXTRA_RESULT" list that the target activity sets.
 */
package cn.drabevex.easyandroid.imageselector;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClassUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import java.util.ArrayList;

/**
 * 通用图片选择
 */
public class ImageSelector {
    public static final int REQUEST_IMAGE_SELECTOR = 10041;

    /*package*/Intent selectorIntent;
    private ImageSelector() {
        selectorIntent = new Intent();
    }

    public static ImageSelector create() {
        return new ImageSelector();
    }

    /**
     * The key must match the one ImageCameraActivity reads, or its default text is used instead.
     */
    public ImageSelector askAlertContentCamera(String string) {
        selectorIntent.putExtra("EXTRA_ASK_ALERT_CONTENT_CAMERA", string);
        return this;
    }

    public ImageSelector askAlertContentImage(String string) {
        selectorIntent.putExtra("EXTRA_ASK_ALERT_CONTENT_IMAGE", string);
        return this;
    }

    /**
     * ImageCameraActivity treats a missing value as true.
     */
    public ImageSelector askAlertShowOnce(boolean show) {
        selectorIntent.putExtra("EXTRA_ASK_ALERT_SHOW_ONCE", show);
        return this;
    }

    public ImageSelector showCamera(boolean show) {
        selectorIntent.putExtra("EXTRA_SHOW_CAMERA", show);
        return this;
    }

    public ImageSelector cameraOnly(boolean only) {
        selectorIntent.putExtra("EXTRA_CAMERA_ONLY", only);
        return this;
    }

    public ImageSelector maxCount(int count) {
        selectorIntent.putExtra("EXTRA_MAX_COUNT", count);
        return this;
    }

    /**
     * A null list leaves any earlier selection in place.
     */
    public ImageSelector selectList(ArrayList<String> stringList) {
        if (stringList != null) {
            selectorIntent.putStringArrayListExtra("EXTRA_SELECTED_LIST", stringList);
        }
        return this;
    }

    public void start(EasyActivity activity) {
        // Callers match 10041 in their onActivityResult and then call getSelectFilePathList.
        activity.startActivityForResult(getIntent(activity), REQUEST_IMAGE_SELECTOR);
    }

    public void start(EasyFragment fragment) {
        fragment.startActivityForResult(getIntent(fragment.getContext()), REQUEST_IMAGE_SELECTOR);
    }

    private Intent getIntent(Context context) {

        // Camera-only mode is used only when the CAMERA permission check passes; otherwise the
        // picker opens even with cameraOnly(true).
        if (BundleUtils.getExtra(selectorIntent, "EXTRA_CAMERA_ONLY", false)
                && PackageManagerUtils.hasConfigPermissions(context, "android.permission.CAMERA")) {
            selectorIntent.setClass(context, ImageCameraActivity.class);
        } else {
            // Android 13 (TIRAMISU) and later use ImagePickerActivity; older versions use
            // ImageSelectorActivity.
            // ImagePickerActivity33 is named, not linked: a build without androidx.activity 1.7 leaves
            // it out, and then ImageSelectorActivity serves every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ClassUtils.hasClass(ImageSelector.class.getPackage().getName() + ".ImagePickerActivity33")) {
                // Set by class name string so this class holds no compile-time reference to it.
                selectorIntent.setClassName(context, ImageSelector.class.getPackage().getName() + ".ImagePickerActivity33");
            } else {
                selectorIntent.setClass(context, ImageSelectorActivity.class);
            }
        }
        return selectorIntent;
    }

    /**
     * 从图片选择结果中获取图片列表
     * @param intent 结果Intent
     * @return ArrayList<String> 已选图片地址数组
     */
    public static ArrayList<String> getSelectFilePathList(Intent intent) {
        // A null Intent or a missing extra gives a new empty list.
        if (intent != null && intent.hasExtra("EXTRA_RESULT")) {
            return intent.getStringArrayListExtra("EXTRA_RESULT");
        }
        return new ArrayList<>();
    }

}
