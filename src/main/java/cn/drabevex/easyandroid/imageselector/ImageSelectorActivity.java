/*
 * Lets the user pick one or several JPEG/PNG images from the device's media store, or take a new
 * one with the camera, and returns the chosen absolute paths to the caller. onCreate reads the
 * launch extras and builds the grid and folder adapters, then asks for storage permission; once it
 * is granted, initLoader queries the media store and fills both adapters. The two adapters share
 * the activity's fields: the folder list refills the grid, and the grid's selection list drives
 * the title bar's done button. Every exit path ends in finish, with a RESULT_OK intent only when
 * paths were chosen.
 */
package cn.drabevex.easyandroid.imageselector;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import cn.drabevex.easyandroid.util.file.FileUtil;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Launch extras are read once in onCreate, and results are returned under EXTRA_RESULT as a string
 * ArrayList, even for a single pick.
 */
public class ImageSelectorActivity extends EasyActivity {
    /**
     * Request code for the camera capture, matched in onActivityResult to tell a capture result
     * from other results.
     */
    public static final int REQUEST_CAMERA = 10044;

    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    public static final String EXTRA_SELECTED_LIST = "EXTRA_SELECTED_LIST";
    public static final String EXTRA_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    public static final String EXTRA_CAMERA_ONLY = "EXTRA_CAMERA_ONLY";
    public static final String EXTRA_ASK_ALERT_CONTENT_CAMERA = "EXTRA_ASK_ALERT_CONTENT_CAMERA";
    public static final String EXTRA_ASK_ALERT_CONTENT_IMAGE = "EXTRA_ASK_ALERT_CONTENT_IMAGE";
    public static final String EXTRA_ASK_ALERT_SHOW_ONCE = "EXTRA_ASK_ALERT_SHOW_ONCE";

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView mFolderRecyclerView;
    private FolderSelectorAdapter mFolderAdapter;
    private ImageSelectorAdapter mAdapter;
    private FrameLayout mFolderLayout;

    /*
     多选
     */
    protected int mMaxCount;
    private TextView mTitleRightText;
    protected boolean mShowCamera;
    /**
     * Set just before the camera is launched and read again in onActivityResult, so it must
     * survive until the capture returns.
     */
    protected File mTempFile = null;

    /**
     * 对话框显示的文本内容
     */
    protected String askAlertContentCamera;
    protected String askAlertContentImage;

    /**
     * 是否只显示权限询问一次
     */
    protected boolean askAlertShowOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selector_activity);

        // Each extra falls back to a default when it is absent: the two permission texts come from
        // string resources, and askAlertShowOnce defaults to true.
        askAlertContentCamera = BundleUtils.getExtra(getIntent(), EXTRA_ASK_ALERT_CONTENT_CAMERA, activity.getString(R.string.image_selector_permission_camera));
        askAlertContentImage = BundleUtils.getExtra(getIntent(), EXTRA_ASK_ALERT_CONTENT_IMAGE, activity.getString(R.string.easypermission_read_external_storage));
        askAlertShowOnce = BundleUtils.getExtra(getIntent(), EXTRA_ASK_ALERT_SHOW_ONCE, true);

        mShowCamera = BundleUtils.getExtra(getIntent(), EXTRA_SHOW_CAMERA, false);
        // A max count of 1 or less means single-pick mode, in which tapping an image returns it at
        // once and no done button is created.
        mMaxCount = BundleUtils.getExtra(getIntent(), EXTRA_MAX_COUNT, 1);

        List<String> defalutSelectedList = new ArrayList<>();
        // Preselected paths are honoured only in multi-pick mode, so in single-pick mode the
        // adapter always starts with an empty, mutable list.
        if (mMaxCount > 1 && BundleUtils.hasExtra(getIntent(), EXTRA_SELECTED_LIST)) {
            defalutSelectedList = BundleUtils.getExtraStringArrayList(getIntent(), EXTRA_SELECTED_LIST, new ArrayList<String>());
        }

        // The camera tile is dropped when hasConfigPermissions returns false for CAMERA, whatever
        // EXTRA_SHOW_CAMERA asked for.
        if (!PackageManagerUtils.hasConfigPermissions(activity, Manifest.permission.CAMERA)) {
            mShowCamera = false;
        }

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        // The title shows the current folder name followed by a down arrow drawn at 70% of the
        // text size, marking the title as a folder dropdown.
        mTitleBar.setTitle(new Spanny(getString(R.string.image_selector_folder_all)).append(" ▼", new RelativeSizeSpan(0.7f)));
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // Tapping the title toggles the folder panel, and a repeat tap that ClickUtils.isFastClick
        // flags is ignored so the slide animations do not overlap.
        mTitleBar.getTitleView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }

                if (mFolderLayout.getVisibility() == View.VISIBLE) {
                    mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
                    mFolderLayout.setVisibility(View.GONE);
                } else {
                    mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_in));
                    mFolderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        // A black backdrop for the loading, empty and permission-denied states.
        mLoadingLayout.setBackgroundColor(Color.parseColor("#000000"));

        // The adapter gets the same list object that the done button and updateDoneText later read
        // through getSelectList, so all of them see one selection.
        mAdapter = new ImageSelectorAdapter(activity, mShowCamera, mMaxCount, defalutSelectedList);
        mRecyclerView = ViewFindUtils.findView(view, R.id.image_selector_recyclerview);
        // Three columns of image tiles.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        mRecyclerView.setAdapter(mAdapter);

        mFolderLayout = ViewFindUtils.findView(view, R.id.image_selector_folder_layout);
        // Tapping the dimmed area around the folder list closes the panel with the same slide-out
        // used elsewhere.
        mFolderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
                mFolderLayout.setVisibility(View.GONE);
            }
        });
        mFolderAdapter = new FolderSelectorAdapter(activity);
        mFolderRecyclerView = ViewFindUtils.findView(view, R.id.image_selector_folder_recyclerview);
        mFolderRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mFolderRecyclerView.setAdapter(mFolderAdapter);

        // The done button exists only in multi-pick mode; its text view is kept so that
        // updateDoneText can update the count and the enabled state.
        if (mMaxCount > 1) {
            mTitleRightText = (TextView) mTitleBar.setRightAction(new TitleBar.AbstractAction("1") {
                @Override
                public void performAction(View view) {
                    if (mAdapter.getSelectList() != null && mAdapter.getSelectList().size() > 0) {
                        ArrayList<String> realSelects = new ArrayList<>();
                        for (String path : mAdapter.getSelectList()) {
                            // Each selected path is passed through a FileProvider URI and back to
                            // a File, and paths for which FileUtil.from returns null are dropped
                            // from the result.
                            File file = FileUtil.from(activity, FileProviderUtils.getUriForFile(activity, new File(path)));
                            if (file != null) {
                                realSelects.add(file.getAbsolutePath());
                            }
                        }
                        // If every selected path was dropped, the screen closes without setting a
                        // result, the same as when nothing was selected.
                        if (realSelects.size() > 0) {
                            onMultiImageSelected(realSelects);
                        } else {
                            finish(R.anim.easy_hold, R.anim.easy_fade_out);
                        }
                    } else {
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                }
            });
            updateDoneText();
        }

        // Loading is started only from the storage permission callback, so the grid stays empty
        // until access is granted.
        showStorageAction();

        activity.setNavigationBar(Color.BLACK, null, null);
    }

    /**
     * Shows the loading state, then starts the media store query through the LoaderManager; the
     * loader callbacks fill the grid and folder adapters on the main thread.
     */
    public void initLoader() {
        mLoadingLayout.showLoadingText("");

        // Loader id 0 with no arguments; initLoader reuses an existing loader with the same id
        // instead of starting a new query.
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            // Only DISPLAY_NAME, DATA and _ID are read back; the other columns are requested but
            // not used below.
            final String[] IMAGE_PROJECTION = {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.SIZE
            };

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Rows are filtered on size and MIME type, with the two MIME values bound from
                // selectionArgs, and sorted newest first by DATE_ADDED.
                String selection = MediaStore.Images.Media.SIZE + " >0 AND " + MediaStore.Images.Media.MIME_TYPE + " =? OR " + MediaStore.Images.Media.MIME_TYPE
                        + " =? ";
                String[] selectionArgs = new String[] { "image/jpeg", "image/png" };
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The loading view is hidden before the cursor is checked, so a null cursor leaves
                // an empty grid rather than a spinner.
                mLoadingLayout.hide();
                if (data != null) {
                    ArrayList<Image> list = new ArrayList<>();
                    ArrayList<Folder> listFolder = new ArrayList<>();
                    // An empty cursor adds no images or folders, but the camera tile is still
                    // added.
                    if (data.getCount() > 0) {
                        data.moveToFirst();
                        do {
                            Image image = null;
                            String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            String index = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            // A row is used only when its DATA path is non-empty, exists on disk
                            // and does not start with the excluded storage prefix.
                            if (!TextUtils.isEmpty(path) && new File(path).exists() && !path.startsWith("/storage/emulated/999/")) {
                                // A row with an empty display name adds no Image to the grid, yet
                                // its folder is still created, with nothing added to that folder's
                                // image list.
                                if (!TextUtils.isEmpty(name)) {
                                    // The content URI is built from the row's _ID, and the grid
                                    // and folder covers load through it in preference to the file
                                    // path.
                                    image = new Image(name, path, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + index));
                                    list.add(image);
                                }
                                // Images are grouped by parent directory; getFolderByPath does a
                                // linear search, so the folder list stays in first-seen order,
                                // which is newest first given the sort.
                                File folderFile = new File(path).getParentFile();
                                if (folderFile != null && folderFile.exists()) {
                                    String folderPath = folderFile.getAbsolutePath();
                                    Folder folder = getFolderByPath(listFolder, folderPath);
                                    if (folder == null) {
                                        folder = new Folder(folderFile.getName(), folderPath, image);
                                        // The synthetic all-images entry is inserted once, ahead
                                        // of the first real folder, so it always sits at position
                                        // 0; its cover is the first kept row's image, which can be
                                        // null when that row had no display name.
                                        if (listFolder.size() <= 0) {
                                            listFolder.add(new Folder(getString(R.string.image_selector_folder_all), "", image));
                                        }
                                        listFolder.add(folder);
                                    }
                                    if (image != null) {
                                        folder.getImages().add(image);
                                    }
                                }
                            }
                        } while (data.moveToNext());
                    }

                    // The camera tile is set before the images are added, which places it ahead of
                    // them in the grid.
                    mAdapter.setCamera();
                    mAdapter.addItems(list);
                    mFolderAdapter.setItems(listFolder);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }

            // Matches on the absolute folder path; the all-images entry has an empty path, so it
            // never matches here and gets no images added.
            private Folder getFolderByPath(ArrayList<Folder> listFolder, String path) {
                if (listFolder != null) {
                    for (Folder folder : listFolder) {
                        if (TextUtils.equals(folder.getPath(), path)) { return folder; }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Refreshes the done button; it does nothing in single-pick mode, where mTitleRightText stays
     * null.
     */
    public void updateDoneText() {
        if (mTitleRightText != null) {
            int selectCount = 0;
            if (mAdapter != null && mAdapter.getSelectList().size() > 0) {
                mTitleRightText.setEnabled(true);
                selectCount = mAdapter.getSelectList().size();
            } else {
                mTitleRightText.setEnabled(false);
            }
            // The label is formatted from the done word, the count and the max, for example count
            // 2 and max 9 pass "2" and "9"; the button is disabled when the count is 0.
            ViewFindUtils.setTextFt(mTitleRightText, -1, getString(R.string.image_selector_action_button_string, getString(R.string.image_selector_action_done), "" + selectCount, "" + mAdapter.getMaxCount()));
        }
    }

    /**
     * Grid adapter with two view types chosen by Image.isCamera; it holds the selected paths, not
     * Image objects, so selection survives when a folder switch rebuilds the items.
     */
    public class ImageSelectorAdapter extends MultiItemTypeAdapter<Image> {
        int maxCount;
        List<String> selectList;
        boolean showCamera;

        public ImageSelectorAdapter(EasyActivity activity, boolean showCamera, int maxCount, List<String> selectList) {
            super(activity);
            this.showCamera = showCamera;
            this.maxCount = maxCount;
            this.selectList = selectList;
            addItemViewDelegate(new ItemDelegateCamera());
            addItemViewDelegate(new ItemDelegateImage());
        }

        /**
         * Adds the camera tile only when showing the camera is allowed; callers run it after
         * clearing the items so the tile comes first.
         */
        public void setCamera() {
            if (isShowCamera()) {
                setItem(new Image("", "", null, true));
            }
        }

        public boolean isShowCamera() {
            return showCamera;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public List<String> getSelectList() {
            return selectList;
        }

        /**
         * Adds a given path to the selection only if the current items contain an Image built from
         * that path, so the check relies on Image's equality, then redraws every tile.
         */
        public void setSelectList(ArrayList<String> selectList) {
            for (int i = 0; selectList != null && i < selectList.size(); i++) {
                if (getList() != null && getList().contains(new Image("", selectList.get(i), null))) {
                    getSelectList().add(selectList.get(i));
                }
            }
            notifyDataSetChanged();
        }

        /**
         * The camera tile blocks a new capture once the selection is full, so a returned photo
         * cannot push the count past maxCount.
         */
        public class ItemDelegateCamera implements ItemViewDelegate<Image> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.image_selector_item_camera;
            }

            @Override
            public boolean isForViewType(Image item, int position) {
                return item.isCamera();
            }

            @Override
            public void convert(ViewHolder holder, Image item, final int position) {
                if (item != null) {
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }

                            // With maxCount 3 and 3 paths selected, a tap shows the limit toast
                            // instead of opening the camera.
                            if (maxCount == getSelectList().size()) {
                                ToastUtils.show(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit), "" + maxCount));
                            } else {
                                showCameraAction();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Image tile: draws the thumbnail, shows the checkbox only in multi-pick mode, and shows
         * the mask and checked icon when the image's path is in the selection.
         */
        public class ItemDelegateImage implements ItemViewDelegate<Image> {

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
                    // The media store URI is preferred, and a FileProvider URI for the path is the
                    // fallback; the image is center-cropped and its corners rounded by 10dp
                    // converted to pixels.
                    GlideUtils.with(activity)
                            .load(item.getUri() != null ? item.getUri() : FileProviderUtils.getUriForFile(activity, new File(item.getPath())))
                            .transforms(new CenterCrop(), new RoundedCorners(DimenUtils.dp2px(activity, 10)))
                            .into((ImageView) holder.getView(R.id.image_selector_item_image_image));

                    holder.setVisibility(R.id.image_selector_item_image_checkmark, getMaxCount() > 1 ? View.VISIBLE : View.GONE);
                    holder.setVisibility(R.id.image_selector_item_image_mask, getSelectList().contains(item.getPath()) ? View.VISIBLE : View.GONE);
                    holder.setImageResource(R.id.image_selector_item_image_checkmark, getSelectList().contains(item.getPath()) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_normal);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()) {
                                return;
                            }
                            // In single-pick mode a tap returns the image at once; otherwise, when
                            // the selection is full, only already selected images can still be
                            // tapped, which deselects them.
                            if (getMaxCount() <= 1) {
                                onSingleImageSelected(item.getPath());
                            } else if (maxCount == getSelectList().size() && (!getSelectList().contains(item.getPath()))) {
                                ToastUtils.show(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit), "" + maxCount));
                            } else {
                                select(item, position);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Toggles the path in the shared selection list, redraws only the given position and then
         * refreshes the done button, so the position must match the item's place in the grid.
         */
        public void select(Image item, int position) {
            if (getSelectList().contains(item.getPath())) {
                getSelectList().remove(item.getPath());
            } else {
                getSelectList().add(item.getPath());
            }
            notifyItemChanged(position);

            updateDoneText();
        }
    }

    /**
     * Folder list shown in the slide-down panel; position 0 is the all-images entry and chooseItem
     * marks the folder currently shown in the grid.
     */
    class FolderSelectorAdapter extends CommonAdapter<Folder> {
        /**
         * Starts at 0, so the all-images entry is marked before the user chooses a folder.
         */
        private int chooseItem = 0;

        public FolderSelectorAdapter(EasyActivity activity) {
            super(activity, R.layout.image_selector_folder_item);
        }

        @Override
        public void convert(ViewHolder holder, final Folder item, final int position) {
            if (item != null) {
                holder.setTextFt(R.id.image_selector_folder_item_name, item.getName());
                // The all-images entry hides its count, because its own image list is never
                // filled.
                holder.setVisibility(R.id.image_selector_folder_item_size, position == 0 ? View.GONE : View.VISIBLE);
                holder.setVisibility(R.id.image_selector_folder_item_indicator, position != chooseItem ? View.INVISIBLE : View.VISIBLE);
                if (item.getImages() != null) {
                    holder.setTextFt(R.id.image_selector_folder_item_size, item.getImages().size() + activity.getString(R.string.image_selector_photo_unit));
                } else {
                    holder.setTextFt(R.id.image_selector_folder_item_size, "*" + activity.getString(R.string.image_selector_photo_unit));
                }
                if (item.getCover() != null) {
                    GlideUtils.with(activity)
                            .load(item.getCover().getUri() != null ? item.getCover().getUri() : FileProviderUtils.getUriForFile(activity, new File(item.getCover().getPath())))
                            .transforms(new CenterCrop(), new RoundedCorners(DimenUtils.dp2px(activity, 10)))
                            .into((ImageView) holder.getView(R.id.image_selector_folder_item_cover));
                }
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }

                        // Both the old and the new position are redrawn so the indicator moves
                        // from one row to the other.
                        int currentChoose = chooseItem;
                        chooseItem = position;
                        notifyItemChanged(currentChoose);
                        notifyItemChanged(position);
                        // The all-images entry rebuilds the grid by joining the image lists of
                        // every folder in list order; any other folder shows only its own images,
                        // with the camera tile first in both cases.
                        if (position == 0) {
                            mAdapter.clear();
                            mAdapter.setCamera();
                            ArrayList<Image> newlist = new ArrayList<>();
                            for (int i = 0; i < getList().size(); i++) {
                                newlist.addAll(getItem(i).getImages());
                            }
                            mAdapter.addItems(newlist);
                        } else {
                            mAdapter.clear();
                            mAdapter.setCamera();
                            mAdapter.addItems(item.getImages());
                        }
                        // The title is updated to the chosen folder's name with the same small
                        // down arrow, and the panel then slides closed.
                        mTitleBar.setTitle(new Spanny(item.getName()).append(" ▼", new RelativeSizeSpan(0.7f)));

                        mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
                        mFolderLayout.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Requests storage read access with the configured texts; it is called again from the retry
     * button, so the request can be repeated until access is granted.
     */
    public void showStorageAction() {
        EasyPermission.with(activity).permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .askAlertShowOnce(askAlertShowOnce)
                .askAlertContent(askAlertContentImage)
                .neverAskAlertContent(askAlertContentImage)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] permission) {
                        mLoadingLayout.hide();
                        initLoader();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permission) {
                        // On denial the loading view shows the explanation text with a retry
                        // button, and the button text is colored white to stand out on the black
                        // backdrop.
                        ViewFindUtils.setTextColorRes(mLoadingLayout.showText(askAlertContentImage, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showStorageAction();
                            }
                        }), R.id.loading_button, R.color.white);
                    }
                });
    }

    /**
     * Requests camera access and then starts a capture that writes into a new temp file; each
     * failure path shows a toast and closes the screen without a result.
     */
    public void showCameraAction() {
        EasyPermission.with(activity).permissions(Manifest.permission.CAMERA)
                .askAlertShowOnce(askAlertShowOnce)
                .askAlertContent(askAlertContentCamera)
                .neverAskAlertContent(askAlertContentCamera)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] permission) {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            try {
                                // The temp file IMG_*.jpg is created in the cache temp directory;
                                // its FileProvider URI is passed as EXTRA_OUTPUT so the camera
                                // writes the photo there.
                                File tmpFile = new File(CacheUtils.getCacheTmpDir(activity));
                                mTempFile = File.createTempFile("IMG_", ".jpg", tmpFile);
                            } catch (IOException e) {
                                LogUtils.e(e, e.getMessage());
                            }
                            // If the temp file could not be created, the camera is not launched.
                            if (mTempFile != null && mTempFile.exists()) {
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(activity, mTempFile));
                                activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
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
                    public void onPermissionDenied(int requestCode, String[] permission) {
                        ToastUtils.show(activity, askAlertContentCamera);
                        finish(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                });
    }

    /**
     * Returns the given paths with RESULT_OK and closes with the fade-out animation.
     */
    public void onMultiImageSelected(ArrayList<String> results) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_RESULT, results);
        setResult(RESULT_OK, intent);
        finish(R.anim.easy_hold, R.anim.easy_fade_out);
    }

    /**
     * Wraps the single path in a one-item list so callers always read EXTRA_RESULT the same way.
     */
    public void onSingleImageSelected(String result) {
        Intent intent = new Intent();
        ArrayList<String> list = new ArrayList<>();
        list.add(result);
        intent.putStringArrayListExtra(EXTRA_RESULT, list);
        setResult(RESULT_OK, intent);
        finish(R.anim.easy_hold, R.anim.easy_fade_out);
    }

    /**
     * Handles the camera result: in multi-pick mode the photo joins the grid and selection, and in
     * single-pick mode it is returned at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // A camera result whose temporary file is missing leaves the grid open, as a cancelled
            // capture does.
            if (mTempFile != null && mTempFile.exists()) {
                // notify selector
                if (mAdapter != null && mAdapter.getMaxCount() > 1) {
                    // The new photo is inserted at position 1, just after the camera tile that
                    // launched the capture, and then selected at that same position so the tile
                    // redraw and the done count stay in step.
                    Image image = new Image(mTempFile.getName(), mTempFile.getAbsolutePath(), FileProviderUtils.getUriForFile(activity, mTempFile));
                    mAdapter.addItem(1, image);
                    mAdapter.select(image, 1);
                } else {
                    onSingleImageSelected(mTempFile.getAbsolutePath());
                }
                return;
            }
        }
        // permission request result
        if (requestCode == 10031) {
            // The code only logs this request code; the screen stays open.
            LogUtils.e("REQUEST_CODE_PERMISSION");
        } else if (requestCode != REQUEST_CAMERA) {
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    /**
     * Back first closes an open folder panel, and only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mFolderLayout != null && mFolderLayout.getVisibility() == View.VISIBLE) {
            mFolderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
            mFolderLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
