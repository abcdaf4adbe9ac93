/*
 * Lets the user pick images with the system photo picker or, when enabled, take one with the
 * camera, and returns the file paths as a string list under "EXTRA_RESULT" with RESULT_OK.
 * onCreate reads the options from intent extras and registers one picker launcher, single or
 * multiple, chosen by the max count. onInitData then shows a take-photo/album/cancel dialog or
 * goes straight to the picker. Cancelling, a denied permission or a missing camera closes the
 * screen without setting a result.
 */
package cn.drabevex.easyandroid.imageselector;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import cn.drabevex.easyandroid.util.file.FileUtil;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity33 extends EasyActivity{
    protected String askAlertContentCamera;
    protected String askAlertContentImage;
    protected boolean askAlertShowOnce;
    protected boolean mShowCamera;
    protected int mMaxCount;
    /**
     * Created just before the camera intent is sent; onActivityResult checks it still exists
     * before returning its path.
     */
    protected File mTempFile = null;

    /**
     * Only one of these is registered in onCreate, chosen by mMaxCount, and the other stays null,
     * so showStorageAction must branch on the same test.
     */
    protected ActivityResultLauncher<PickVisualMediaRequest> pickLauncher;
    protected ActivityResultLauncher<PickVisualMediaRequest> pickMultiLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        askAlertContentCamera = BundleUtils.getExtra(getIntent(), "EXTRA_ASK_ALERT_CONTENT_CAMERA", activity.getString(R.string.easypermission_camera));
        askAlertContentImage = BundleUtils.getExtra(getIntent(), "EXTRA_ASK_ALERT_CONTENT_IMAGE", activity.getString(R.string.easypermission_media_image));
        askAlertShowOnce = BundleUtils.getExtra(getIntent(), "EXTRA_ASK_ALERT_SHOW_ONCE", true);
        mShowCamera = BundleUtils.getExtra(getIntent(), "EXTRA_SHOW_CAMERA", false);
        mMaxCount = BundleUtils.getExtra(getIntent(), "EXTRA_MAX_COUNT", 1);

        // The camera option is dropped unless PackageManagerUtils reports CAMERA as configured for
        // the app, whatever EXTRA_SHOW_CAMERA said.
        if(!PackageManagerUtils.hasConfigPermissions(activity, Manifest.permission.CAMERA)){
            mShowCamera = false;
        }

        // registerForActivityResult has to run before the activity is started, which is why the
        // launchers are registered here instead of when the picker opens.
        if(mMaxCount>1) {
            // The picker caps the selection at mMaxCount; each returned Uri is turned into a File
            // by FileUtil.from and its absolute path collected.
            pickMultiLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(mMaxCount), new ActivityResultCallback<List<Uri>>() {
                @Override
                public void onActivityResult(List<Uri> uris) {
                    ArrayList<String> paths = new ArrayList<String>();
                    for(Uri uri : uris){
                        paths.add(FileUtil.from(activity,uri).getAbsolutePath());
                    }
                    // An empty list means nothing was chosen, so the screen just closes.
                    if(paths.size()>0){
                        onMultiImageSelected(paths);
                    }else {
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                }
            });
        }else{
            pickLauncher =registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // A null Uri means the user left the picker without choosing.
                    if(uri!=null) {
                        String path = FileUtil.from(activity,uri).getAbsolutePath();
                        onSingleImageSelected(path);
                    }else{
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                }
            });
        }
    }

    @Override
    public void onInitData() {
        if(mShowCamera) {
            ArrayList<CharSequence> items = new ArrayList<CharSequence>();
            items.add(getString(R.string.image_selector_item_take_photo));
            items.add(getString(R.string.image_selector_item_take_album));
            items.add(getString(R.string.dialog_cancel));
            EasyAlertDialogFragment.newInstance().items(items, new EasyAlertDialogFragment.OnClickListener() {
                @Override
                public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                    // The indices follow the item list order: 0 take photo, 1 album, 2 cancel.
                    if (which == 0) {
                        showCameraAction();
                    }
                    if (which == 1) {
                        showStorageAction();
                    }
                    if (which == 2) {
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                }
            }).show(activity);
        }else{
            showStorageAction();
        }
    }

    /**
     * Restricts the picker to images and uses whichever launcher onCreate registered; with
     * mMaxCount 3 the multi launcher runs, with 1 the single one.
     */
    public void showStorageAction(){
        if(mMaxCount>1) {
            pickMultiLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }else{
            pickLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }
    }

    public void showCameraAction() {
        // The same camera message serves as rationale, never-ask-again text and denial toast.
        EasyPermission.with(activity).permissions(Manifest.permission.CAMERA).askAlertShowOnce(askAlertShowOnce).askAlertContent(askAlertContentCamera).neverAskAlertContent(askAlertContentCamera).start(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int permissionRequestCode, String[] permissions) {
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity is null when no app handles ACTION_IMAGE_CAPTURE; the user is
                // told there is no camera and the screen closes.
                if (captureIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        // If createTempFile throws, the exception is only logged and the existence
                        // check below decides whether the camera starts.
                        File tempDir = new File(CacheUtils.getCacheTmpDir(activity));
                        mTempFile = File.createTempFile("IMG_", ".jpg", tempDir);
                    } catch (IOException e) {
                        LogUtils.e(e, e.getMessage());
                    }
                    if (mTempFile != null && mTempFile.exists()) {
                        // The camera writes the full-size photo to the content Uri for mTempFile;
                        // 10044 is the request code matched in onActivityResult.
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(activity, mTempFile));
                        activity.startActivityForResult(captureIntent, 10044);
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
            public void onPermissionDenied(int permissionRequestCode, String[] permissions) {
                ToastUtils.show(activity, askAlertContentCamera);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        });
    }

    /**
     * A single pick uses the same shape as onSingleImageSelected: a one-element list under
     * "EXTRA_RESULT".
     */
    public void onMultiImageSelected(ArrayList<String> results) {
        Intent data = new Intent();
        data.putStringArrayListExtra("EXTRA_RESULT", results);
        this.setResult(RESULT_OK, data);
        finish(R.anim.easy_hold, R.anim.easy_fade_out);
    }

    public void onSingleImageSelected(String result) {
        Intent data = new Intent();
        ArrayList<String> resultList = new ArrayList<String>();
        resultList.add(result);
        data.putStringArrayListExtra("EXTRA_RESULT", resultList);
        this.setResult(RESULT_OK, data);
        finish(R.anim.easy_hold, R.anim.easy_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture whose temp file exists is returned, as a single path; anything
        // else reaches the finish below with no result set here.
        if(requestCode==10044 && resultCode == RESULT_OK) {
            if(mTempFile != null && mTempFile.exists()) {
                onSingleImageSelected(mTempFile.getAbsolutePath());
                return;
            }
        }
        finish(R.anim.easy_hold, R.anim.easy_fade_out);
    }
}
