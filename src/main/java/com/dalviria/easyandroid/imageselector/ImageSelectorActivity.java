/*
 * Lets the user pick images from the MediaStore. onCreate reads the camera, multi-mode, max-count
 * and preselected-path extras, taking defaults from string resources. It then builds the title
 * bar, the three-column image grid and the folder overlay. onFirstResume asks for storage
 * permission, and either answer leads to loadImages. Its CursorLoader fills the grid with every
 * image and the folder list with an "all" entry plus one entry per parent directory. In single
 * mode, a tap or camera shot compresses that image and returns it in a one-element KEY_RESULT
 * list. In multi mode, taps toggle paths in the adapter's selectedList up to maxCount, and the
 * title-bar button compresses and returns them. openCamera and onActivityResult share cameraFile.
 */
package com.dalviria.easyandroid.imageselector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.compress.ImageCompressHelper;
import com.dalviria.easyandroid.compress.ImageCompressor;
import com.dalviria.easyandroid.easypermission.PermissionHelper;
import com.dalviria.easyandroid.helper.ClickGuard;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.ToastUtils;
import com.dalviria.easyandroid.helper.app.AppInfoUtils;
import com.dalviria.easyandroid.helper.file.CacheDirUtils;
import com.dalviria.easyandroid.helper.file.FileProviderHelper;
import com.dalviria.easyandroid.helper.image.ImageLoader;
import com.dalviria.easyandroid.helper.image.UriHelper;
import com.dalviria.easyandroid.helper.text.SpannableBuilder;
import com.dalviria.easyandroid.helper.text.TextViewUtils;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片选择Activity
 *
 */
public class ImageSelectorActivity extends EasyActivity {

    /**
     * 拍照请求码
     */
    public static final int REQUEST_CODE_CAMERA = 10042;
    /**
     * 是否显示相机
     */
    public static final String KEY_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    /**
     * 是否多选模式
     */
    public static final String KEY_MULTI_MODE = "EXTRA_MULTI_MODE";
    /**
     * 最大选择数量
     */
    public static final String KEY_MAX_COUNT = "EXTRA_MAX_COUNT";
    /**
     * 已选择列表,(只在多选模式下列表)
     */
    public static final String KEY_SELECTED_LIST = "EXTRA_SELECTED_LIST";
    /**
     * 返回结果
     */
    public static final String KEY_RESULT = "EXTRA_RESULT";

    /**
     * Created only in multi mode. It stays null otherwise, which is why updateActionButton checks
     * for null first.
     */
    private TextView actionButton;
    /**
     * The title text shows the current folder name followed by a small ▼, and tapping it shows or
     * hides folderLayout.
     */
    private TitleBar titleBar;
    private RecyclerView imageRecyclerView;
    /**
     * Overlay that holds the folder list. It is hidden after a folder is picked or when its
     * backdrop is tapped.
     */
    private FrameLayout folderLayout;
    private RecyclerView folderRecyclerView;

    private ImageSelectorAdapter imageAdapter;
    private FolderAdapter folderAdapter;

    /**
     * Capture target created by openCamera before the camera launches and read back in
     * onActivityResult.
     */
    private File cameraFile = null;

    /**
     * Lists the folders built by loadImages. Row 0 is the "all images" entry. Picking a row
     * rebuilds the image grid from that folder's images and closes the overlay.
     */
    class FolderAdapter extends CommonAdapter<Folder> {
        /**
         * Starts at 0, so the "all images" row carries the indicator until another row is picked.
         */
        private int selectedPosition = 0;

        public FolderAdapter(EasyActivity context) {
            super(context, R.layout.image_selector_folder_item);
        }

        @Override
        public void convert(ViewHolder holder, final Folder folder, final int position) {
            if (folder != null) {
                holder.setText(R.id.image_selector_folder_item_name, folder.getName());
                // The "all images" row hides its count label. Other rows show their image count
                // followed by the unit string.
                holder.setVisibility(R.id.image_selector_folder_item_size, position == 0 ? View.GONE : View.VISIBLE);
                holder.setVisibility(R.id.image_selector_folder_item_indicator, position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
                if (folder.getImages() != null) {
                    holder.setText(R.id.image_selector_folder_item_size, folder.getImages().size() + context.getString(R.string.image_selector_photo_unit));
                } else {
                    // "*" stands in for the count when a folder has no image list.
                    holder.setText(R.id.image_selector_folder_item_size, "*" + context.getString(R.string.image_selector_photo_unit));
                }

                if (folder.getCover() != null) {
                    ImageLoader.with(context)
                            .load(folder.getCover().getUri() == null ? UriHelper.toUri(context, new File(folder.getCover().getPath())) : folder.getCover().getUri())
                            .centerCrop()
                            .into((ImageView) holder.findView(R.id.image_selector_folder_item_cover));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated taps that ClickGuard reports as fast clicks are dropped before
                        // any state changes.
                        if (ClickGuard.isFastClick()) {
                            return;
                        }

                        //记录之前选中的位置，用于更改选中后动画
                        int preSelectedPosition = selectedPosition;
                        //记录当前选中Position
                        selectedPosition = position;
                        //更新视图
                        notifyItemChanged(preSelectedPosition);
                        // Both the old and the new row are rebound so the indicator moves. For
                        // example, going from row 2 to row 0 rebinds rows 2 and 0.
                        notifyItemChanged(position);

                        // Row 0 gathers the image lists of every folder, starting at index 0, so
                        // the "all" entry's own list is included too.
                        if (position == 0) {
                            //显示全部图片
                            imageAdapter.clear();
                            imageAdapter.addCameraItemIfNeeded();

                            ArrayList<Image> imageList = new ArrayList<>();
                            for (int i = 0; i < getData().size(); i++) {
                                imageList.addAll(((Folder) getItem(i)).getImages());
                            }

                            imageAdapter.setData(imageList);
                        } else {
                            imageAdapter.clear();
                            imageAdapter.addCameraItemIfNeeded();
                            imageAdapter.setData(folder.getImages());
                        }

                        // The title switches to the chosen folder's name, with the ▼ drawn at 70%
                        // size.
                        titleBar.setTitle(new SpannableBuilder(folder.getName()).append(" \u25bc", new RelativeSizeSpan(0.7f)));
                        folderLayout.startAnimation(AnimationUtils.loadAnimation(ImageSelectorActivity.this, R.anim.easy_push_top_out));
                        folderLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Grid adapter with two delegates, picked per item by Image.isCamera(). selectedList holds
     * file paths. toggleSelect, updateActionButton and the result-building code all read and
     * change it.
     */
    public class ImageSelectorAdapter extends MultiItemTypeAdapter<Image> {

        boolean showCamera;
        boolean multiMode;

        int maxCount;

        /**
         * Holds the list passed in by the activity, either the intent's preselected paths or a new
         * empty list. Entries are file paths.
         */
        ArrayList<String> selectedList;


        public ImageSelectorAdapter(ImageSelectorActivity activity, boolean showCamera, boolean multiMode, int maxCount, ArrayList<String> selectedList) {
            super(activity);

            this.showCamera = showCamera;
            this.multiMode = multiMode;
            this.maxCount = maxCount;
            this.selectedList = selectedList;

            addItemViewDelegate(new ImageSelectorAdapter.CameraItemDelegate());
            addItemViewDelegate(new ImageSelectorAdapter.ImageItemDelegate());
        }

        public int getMaxCount() {
            return maxCount;
        }

        public ArrayList<String> getSelectedList() {
            return selectedList;
        }

        public boolean isMultiMode() {
            return this.multiMode;
        }

        public boolean isShowCamera() {
            return this.showCamera;
        }

        /**
         * Adds or removes the path, redraws the row and refreshes the done button. The limit is
         * not checked here; callers check it before calling.
         */
        public void toggleSelect(Image image, int position) {
            if (getSelectedList().contains(image.getPath())) {
                getSelectedList().remove(image.getPath());
            } else {
                getSelectedList().add(image.getPath());
            }
            notifyItemChanged(position);

            updateActionButton();
        }

        public void addCameraItemIfNeeded() {
            if (isShowCamera()) {
                //添加相机项
                addItem(new Image("", "", null, true));
            }
        }

        /**
         * Adds each given path only if getData() contains a probe Image built from that path. The
         * match therefore depends on how Image defines equality.
         */
        public void restoreSelection(ArrayList<String> selectedList) {
            for (int i = 0; selectedList != null && i < selectedList.size(); i++) {
                if (getData() != null && getData().contains(new Image("", selectedList.get(i), null))) {
                    getSelectedList().add(selectedList.get(i));
                }
            }
            notifyDataSetChanged();
        }


        public class ImageItemDelegate implements ItemViewDelegate<Image> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.image_selector_item_image;
            }

            @Override
            public boolean isForViewType(Image item, int position) {
                return !item.isCamera();
            }

            @Override
            public void convert(ViewHolder holder, final Image item, final int position) {
                if (item != null) {
                    ImageLoader.with(context)
                            .load(item.getUri() == null ? UriHelper.toUri(context, new File(item.getPath())) : item.getUri())
                            .centerCrop()
                            .into((ImageView) holder.findView(R.id.image_selector_item_image_image));

                    // The checkbox shows only in multi mode. The mask and the checked icon both
                    // follow whether the path is in selectedList.
                    holder.setVisibility(R.id.image_selector_item_image_checkmark, multiMode ? View.VISIBLE : View.GONE);
                    holder.setVisibility(R.id.image_selector_item_image_mask, getSelectedList().contains(item.getPath()) ? View.VISIBLE : View.GONE);
                    holder.setImageResource(R.id.image_selector_item_image_checkmark, getSelectedList().contains(item.getPath()) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_normal);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickGuard.isFastClick()) {
                                return;
                            }

                            // Single mode returns the tapped image at once, with no selection
                            // state.
                            if (!multiMode) {
                                //单选模式，返回结果
                                finishWithImage(item.getPath());
                            } else {
                                //选已满并且新增选择，返回超限信息
                                if (maxCount == getSelectedList().size() && !getSelectedList().contains(item.getPath())) {
                                    // The limit message takes maxCount as a string. With maxCount
                                    // 9, for example, "9" fills the format argument.
                                    ToastUtils.showToastText(context, String.format(context.getString(R.string.image_selector_msg_amount_limit), "" + maxCount));
                                } else {
                                    //添加到已选择列表
                                    toggleSelect(item, position);
                                }
                            }
                        }
                    });

                }
            }
        }

        public class CameraItemDelegate implements ItemViewDelegate<Image> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.image_selector_item_camera;
            }

            @Override
            public boolean isForViewType(Image item, int position) {
                // Only the item added by addCameraItemIfNeeded has the camera flag.
                return item.isCamera();
            }

            @Override
            public void convert(ViewHolder holder, Image item, int position) {
                if (item != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickGuard.isFastClick()) {
                                return;
                            }

                            // The camera is blocked once the selection is full. For example, with
                            // maxCount 9 and 9 paths selected, a toast is shown instead.
                            if (maxCount == getSelectedList().size()) {
                                //选已满，返回超限信息
                                ToastUtils.showToastText(context, String.format(context.getString(R.string.image_selector_msg_amount_limit), "" + maxCount));
                            } else {
                                openCamera();
                            }
                        }
                    });
                }
            }

        }
    }


    @Override
    public void onFirstResume() {
        //加载图片
        PermissionHelper.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .request(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, String[] result) {
                        loadImages();
                    }

                    @Override
                    public void onDenied(int requestCode, String[] result) {
                        loadImages();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the capture request is handled. Cancelled shots and other
        // request codes are ignored.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (cameraFile != null && cameraFile.exists()) {
                //拍照成功回调
                if (!imageAdapter.isMultiMode()) {
                    //单选，返回结果
                    finishWithImage(ImageCompressor.with(this)
                            .setQuality(80)
                            .compressToFile(cameraFile)
                            .getAbsolutePath());
                } else {
                    // The shot becomes an Image with a Uri from UriHelper.
                    Image image = new Image(cameraFile.getName(), cameraFile.getAbsolutePath(), UriHelper.toUri(ImageSelectorActivity.this, cameraFile));
                    // It is inserted at index 1, right after the camera tile at index 0, and then
                    // selected.
                    imageAdapter.insertItem(1, image);
                    imageAdapter.toggleSelect(image, 1);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_selector_activity);

        Intent intent = getIntent();
        //相机
        boolean showCamera = intent.getBooleanExtra(KEY_SHOW_CAMERA, TextUtils.equals(getString(R.string.image_selector_show_camera), "1"));
        //多选
        boolean multiMode = intent.getBooleanExtra(KEY_MULTI_MODE, TextUtils.equals(getString(R.string.image_selector_multi_mode), "1"));
        //图片选择数量
        int maxCount = intent.getIntExtra(KEY_MAX_COUNT, Integer.parseInt(getString(R.string.image_selector_max_count)));
        //已选择列表
        ArrayList<String> selectedList = new ArrayList<>();
        // Preselected paths are read only in multi mode. Single mode always starts with an empty
        // list.
        if (multiMode) {
            if (intent.hasExtra(KEY_SELECTED_LIST)) {
                selectedList = intent.getStringArrayListExtra(KEY_SELECTED_LIST);
            }
        }


        //标题
        titleBar = (TitleBar) ViewBinder.findView(this, R.id.titlebar);
        titleBar.setTitle(new SpannableBuilder(getString(R.string.image_selector_folder_all)).append(" \u25bc", new RelativeSizeSpan(0.7f)));
        //返回按钮
        titleBar.addLeftItemWithDefaults(new TitleBar.BackItem(ImageSelectorActivity.this));

        titleBar.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (folderLayout.getVisibility() == View.VISIBLE) {
                    folderLayout.startAnimation(AnimationUtils.loadAnimation(ImageSelectorActivity.this, R.anim.easy_push_top_out));
                    folderLayout.setVisibility(View.GONE);
                } else {
                    folderLayout.startAnimation(AnimationUtils.loadAnimation(ImageSelectorActivity.this, R.anim.easy_push_top_in));
                    folderLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        //图片列表
        if (!AppInfoUtils.hasPermission(this, "android.permission.CAMERA")) {
            showCamera = false;
        }
        imageAdapter = new ImageSelectorAdapter(ImageSelectorActivity.this, showCamera, multiMode, maxCount, selectedList);
        imageRecyclerView = (RecyclerView) ViewBinder.findView(this, R.id.image_selector_recyclerview);
        // Images are laid out three per row.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecyclerView.setAdapter(imageAdapter);

        //文件夹列表
        folderLayout = (FrameLayout) ViewBinder.findView(this, R.id.image_selector_folder_layout);
        // Tapping the dimmed area around the folder list closes the overlay with the push-out
        // animation.
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderLayout.startAnimation(AnimationUtils.loadAnimation(ImageSelectorActivity.this, R.anim.easy_push_top_out));
                folderLayout.setVisibility(View.GONE);
            }
        });
        folderAdapter = new FolderAdapter(ImageSelectorActivity.this);
        folderRecyclerView = (RecyclerView) ViewBinder.findView(this, R.id.image_selector_folder_recyclerview);
        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        folderRecyclerView.setAdapter(folderAdapter);

        //是否多选
        if (multiMode) {
            // The button starts with text "1" and is relabelled at once by updateActionButton
            // below.
            actionButton = (TextView) titleBar.addRightItemWithDefaults(new TitleBar.BaseItem("1") {
                @Override
                public void onClick2(View v) {
                    // Each selected path is compressed through a file Uri, and the compressed
                    // files' absolute paths go back under KEY_RESULT. An empty selection returns
                    // RESULT_CANCELED. Either way the page finishes.
                    if (imageAdapter.getSelectedList() != null && imageAdapter.getSelectedList().size() > 0) {
                        Intent data = new Intent();
                        ArrayList<String> result = new ArrayList();
                        for (String str : imageAdapter.getSelectedList()) {
                            result.add(ImageCompressHelper.compressImage(ImageSelectorActivity.this, UriHelper.toUri(ImageSelectorActivity.this, new File(str))).getAbsolutePath());
                        }

                        data.putStringArrayListExtra(KEY_RESULT, result);
                        setResult(RESULT_OK, data);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                }
            });
            // Sets the button's starting enabled state and its count text, for example "0" of
            // maxCount when nothing is preselected.
            updateActionButton();
        }

    }

    public void loadImages() {
        // Uses loader id 0. initLoader reuses a loader already registered under that id instead of
        // creating another.
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @NonNull
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                String[] projection = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.SIZE};

                // 只查询jpg和png的图片
                String selection = MediaStore.Images.Media.SIZE + " >0 AND " +
                        MediaStore.MediaColumns.MIME_TYPE + " =?" + " OR " +
                        MediaStore.MediaColumns.MIME_TYPE + " =? ";
                String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
                // Newest images come first, which is also the order that folders and covers are
                // built in below.
                String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

                return new CursorLoader(ImageSelectorActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
                // A null cursor changes nothing, so the grid and the folder list stay as they
                // were.
                if (cursor != null) {
                    ArrayList<Image> images = new ArrayList();
                    ArrayList<Folder> folders = new ArrayList();
                    // An empty cursor adds no images or folders, but the camera item is still
                    // added.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

                            if (TextUtils.isEmpty(path) || !new File(path).exists() || path.startsWith("/storage/emulated/999/")) {
                                //图片文件不存在,或位于 /storage/emulated/999/ 下
                                continue;
                            }

                            // A row with an empty display name leaves image null; such a row is
                            // skipped, so folder image lists hold no nulls.
                            Image image = null;
                            if (!TextUtils.isEmpty(name)) {
                                // The content Uri is EXTERNAL_CONTENT_URI with the row's _ID
                                // appended. For example, id 42 gives ".../images/media/42".
                                image = new Image(name, path, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + ""));
                                images.add(image);
                            }
                            if (image == null) {
                                continue;
                            }

                            // Images are grouped by the absolute path of their parent directory.
                            File folder = new File(path).getParentFile();
                            if (folder != null&&folder.exists()) {
                                String folderPath = folder.getAbsolutePath();
                                Folder item = findFolder(folders, folderPath);
                                boolean isNewFolder = item == null;
                                if (item == null) {
                                    item = new Folder(folder.getName(), folderPath, image);
                                }
                                // A new folder receives this image as its first entry, and an
                                // existing folder appends it.
                                item.getImages().add(image);

                                //添加"全部图片"栏目
                                if (folders.size() <= 0) {
                                    folders.add(new Folder(getString(R.string.image_selector_folder_all), "", image));
                                }
                                //同一文件夹只添加一次
                                if (isNewFolder) {
                                    folders.add(item);
                                }
                            }
                        } while (cursor.moveToNext());
                    }

                    //添加相机按钮
                    imageAdapter.addCameraItemIfNeeded();

                    imageAdapter.setData(images);
                    folderAdapter.refreshData(folders);
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Cursor> loader) {

            }

            // Linear search by path. The "all images" entry has path "", so it never matches a
            // real directory's absolute path.
            private Folder findFolder(ArrayList<Folder> folders, String path) {
                if (folders != null) {
                    for (Folder item : folders) {
                        if (TextUtils.equals(item.getPath(), path)) {
                            return item;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * 返回图片
     *
     * @param imagePath 图片路径
     */
    public void finishWithImage(String imagePath) {
        // Compresses the image through a Uri made from its file, then finishes with RESULT_OK and
        // a one-element KEY_RESULT list.
        Intent data = new Intent();
        ArrayList<String> result = new ArrayList();
        result.add(ImageCompressHelper.compressImage(ImageSelectorActivity.this, UriHelper.toUri(ImageSelectorActivity.this, new File(imagePath))).getAbsolutePath());
        data.putStringArrayListExtra(KEY_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 直接打开相机
     * 申请CAMERA权限
     */
    public void openCamera() {
        // Asks for CAMERA permission, then checks that some app can handle image capture. It
        // creates an empty IMG_*.jpg temp file in the cache directory and launches the camera with
        // a FileProvider Uri for that file as the output.
        PermissionHelper.with(this)
                .permission("android.permission.CAMERA")
                .request(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, String[] result) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        if (intent.resolveActivity(getPackageManager()) != null) {
                            try {
                                // 指定存储路径
                                File dir = new File(CacheDirUtils.getCacheDirPath(ImageSelectorActivity.this));
                                // createTempFile creates the file on disk, so on success the
                                // exists() check below passes.
                                cameraFile = File.createTempFile("IMG_", ".jpg", dir);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                EasyLog.error(ex, ex.getMessage());
                            }

                            // Continue only if the File was successfully created
                            if (cameraFile != null && cameraFile.exists()) {
                                // The camera app gets a FileProvider content Uri for the file
                                // rather than a raw path.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderHelper.getUriForFile(getBaseContext(), cameraFile));
                                startActivityForResult(intent, REQUEST_CODE_CAMERA);
                            } else {
                                ToastUtils.showToast(ImageSelectorActivity.this, R.string.image_selector_error_image_not_exist);
                            }
                        } else {
                            ToastUtils.showToast(ImageSelectorActivity.this, R.string.image_selector_msg_no_camera);
                        }
                    }

                    @Override
                    public void onDenied(int requestCode, String[] result) {
                        ToastUtils.showToast(ImageSelectorActivity.this, R.string.image_selector_permission_camera);
                    }
                });
    }

    /**
     * 更新完成按钮显示
     */
    public void updateActionButton() {
        // In single mode there is no button, so nothing is updated.
        if (actionButton == null) {
            return;
        }

        //可用状态
        int count = 0;
        if (imageAdapter != null && imageAdapter.getSelectedList().size() > 0) {
            actionButton.setEnabled(true);
            count = imageAdapter.getSelectedList().size();
        } else {
            actionButton.setEnabled(false);
        }

        // Fills the label format with the done text, the selected count and the maximum. For
        // example, 2 of 9 passes "2" and "9".
        TextViewUtils.setText(actionButton, getString(R.string.image_selector_action_button_string,
                getString(R.string.image_selector_action_done),
                "" + count,
                "" + imageAdapter.getMaxCount()));
    }
}
