/*
 * Opens the system camera after a camera permission check and returns the captured photo's path to
 * the caller. onCreate reads the alert options from the launching Intent, and onInitData then
 * calls showCameraAction. That method creates an empty temporary JPEG in the cache temp directory
 * and gives the camera app a FileProvider URI to write into. onActivityResult checks that the file
 * exists and returns its path as a one-element "EXTRA_RESULT" list. Every failure path shows a
 * toast and finishes with the hold/fade-out animations.
 */
package cn.drabevex.easyandroid.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCameraActivity extends EasyActivity {

    //权限请求弹框是否只弹一次
    protected boolean askAlertShowOnce;
    //相机权限请求弹框内容
    protected String askAlertContentCamera;

    /**
     * Set in the permission callback and read in onActivityResult; stays null when temp file
     * creation throws.
     */
    protected File mTempFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, a string resource is used; the same text serves the ask alert, the
        // never-ask alert and the denial toast.
        askAlertContentCamera = BundleUtils.getExtra(getIntent(), "EXTRA_ASK_ALERT_CONTENT_CAMERA", activity.getString(R.string.image_selector_permission_camera));

        // Defaults to true when the launching Intent lacks the extra.
        askAlertShowOnce = BundleUtils.getExtra(getIntent(), "EXTRA_ASK_ALERT_SHOW_ONCE", true);
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // The activity has no content view of its own; the camera flow starts as soon as data
        // initialisation runs.
        showCameraAction();
    }

    /**
     * 弹出相机权限等判定
     */
    public void showCameraAction() {
        EasyPermission.with(activity).permissions("android.permission.CAMERA")
                .askAlertShowOnce(askAlertShowOnce).askAlertContent(askAlertContentCamera).neverAskAlertContent(askAlertContentCamera)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] permissions) {
                        // 跳转到系统照相机
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A null result means no installed app handles image capture, so the
                        // activity toasts and closes.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            // 设置系统相机拍摄照片完成后图片文件的存放地址
                            try {
                                File tempFile = new File(CacheUtils.getCacheTmpDir(activity));
                                // createTempFile creates an empty file now, inserting a generated
                                // string between "IMG_" and ".jpg", so the exists() check below
                                // passes before the camera has written anything.
                                mTempFile = File.createTempFile("IMG_", ".jpg", tempFile);
                            } catch (IOException e) {
                                // The failure is only logged; the null or exists() check that
                                // follows decides what happens next.
                                LogUtils.e(e, e.getMessage());
                            }
                            if (mTempFile != null && mTempFile.exists()) {
                                // With EXTRA_OUTPUT set, the camera writes into mTempFile, so
                                // onActivityResult reads the file rather than the returned
                                // Intent's data.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(activity, mTempFile));
                                // This request code must match the one checked in
                                // onActivityResult.
                                activity.startActivityForResult(cameraIntent, 10044);
                            } else {
                                ToastUtils.show(activity, R.string.image_selector_error_image_not_exist);
                                finish(R.anim.easy_hold, R.anim.easy_fade_out);
                            }
                        } else {
                            ToastUtils.show(activity, R.string.image_selector_msg_no_camera);
                            finish(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions) {
                        // A denial reuses the alert text as the toast message.
                        ToastUtils.show(activity, askAlertContentCamera);
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                });
    }

    /**
     * Wraps the single path in a list under "EXTRA_RESULT", the key that
     * ImageSelector.getSelectFilePathList reads back.
     */
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        ArrayList<String> mResultList = new ArrayList<>();
        mResultList.add(path);
        data.putStringArrayListExtra("EXTRA_RESULT", mResultList);
        setResult(Activity.RESULT_OK, data);
        finish(R.anim.easy_hold, R.anim.easy_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns RESULT_CANCELED and falls through to the finish below.
        if (requestCode == 10044 && resultCode == Activity.RESULT_OK) {
            if (mTempFile != null && mTempFile.exists()) {
                onSingleImageSelected(mTempFile.getAbsolutePath());
                return;
            }
        }
        // For request code 10031 the activity only logs and stays open; every other unmatched
        // result closes it.
        if (requestCode == 10031) {
            LogUtils.e("REQUEST_CODE_PERMISSION");
        } else {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }
}
