/*
 * Robolectric tests of the image selector: the screens are started as a caller would start them,
 * and the tests check the path list handed back. A small content provider stands in as MediaStore,
 * so photos written by addPhoto show up in the grid's query. Before each test the FileProvider's
 * static cache is cleared. Each screen first asks for permission, and allowInTheAsk confirms that
 * ask and runs the permission screen. The grid loads off the main thread, so the tests poll the
 * looper until the expected tiles are there. They then lay the grid out so its view holders exist
 * and tap tiles as a user would.
 */
package cn.drabevex.easyandroid.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.easypermission.EasyPermissionActivity;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;

/** Picking a photo from the device's MediaStore and handing its path back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    /** The device's media provider: one table of images, queried as MediaStore.Images is. */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database created in onCreate, with one images table whose column names
         * match the MediaStore.Images fields used by addPhoto.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every provider setup starts with no
            // rows.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, date_added INTEGER, mime_type TEXT, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored, so all image queries read this one table with the caller's
            // projection, selection and sort order.
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri, the way a media insert returns its item's
            // uri.
            return Uri.withAppendedPath(uri, "" + db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // No type is reported; the tests only query and insert.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is read by reflection and its static map cleared, so the next getUriForFile
        // builds its roots again for the current test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static String addPhoto(String name, long dateAdded) throws Exception {
        // The file goes under external storage, the same path that is stored in the _data column.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        // An 8 by 8 JPEG, so the file is a real image with a nonzero size.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // date_added gives the order; a larger value counts as newer.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The absolute path is returned so a test can compare it with the path the selector hands
        // back.
        return file.getAbsolutePath();
    }

    /** A permission request first explains itself; its OK opens the permission screen. */
    private static void allowInTheAsk(EasyActivity activity) {
        // The ask dialog is queued, so the looper is drained before it is looked up as the first
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ask.getDialog().findViewById(R.id.easy_dialog_button_positive).performClick();
        // The permission screen is built from the intent that the OK button started, which
        // finishes the request flow.
        Robolectric.buildActivity(EasyPermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void aTappedPhotoIsReturnedToTheCaller() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // b.jpg is added 100 seconds later, so it is newer and comes first, leaving a.jpg as the
        // second tile.
        String older = addPhoto("a.jpg", 1700000000L);
        addPhoto("b.jpg", 1700000100L);
        // The read permission is granted up front, yet the screen still shows its ask first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        ImageSelector.create().start(caller);
        // start only launches the selector, so the test builds that screen from the intent the
        // caller started.
        Intent selectorIntent = shadowOf(caller).getNextStartedActivity();
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, selectorIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        allowInTheAsk(selector);

        RecyclerView grid = selector.findViewById(R.id.image_selector_recyclerview);
        // The photos load in the background: the loop waits at most 100 rounds of 20 ms, about two
        // seconds, for both tiles.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Newest first: the older photo is the second tile.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Without a measure and a layout the grid has no children and
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        assertNotNull(second);
        // The click guard compares with the time of the last click, so resetting it lets this tap
        // through.
        ClickUtils.lastClickTime = 0;
        second.itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The result intent carries exactly one path, that of the older photo.
        ArrayList<String> paths = ImageSelector.getSelectFilePathList(shadowOf(selector).getResultIntent());
        assertEquals(1, paths.size());
        assertEquals(older, paths.get(0));
    }

    @Test
    public void withNoPhotosTheCameraTileIsStillShown() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // With showCamera on, the grid shows a camera tile even when the provider has no photos.
        ImageSelector.create().showCamera(true).start(caller);
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        allowInTheAsk(selector);

        RecyclerView grid = selector.findViewById(R.id.image_selector_recyclerview);
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One tile with no photos: the camera tile alone.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void aCancelledCameraKeepsTheGridAndItsSelection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String photo = addPhoto("a.jpg", 1700000000L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A camera activity with an image-capture filter is registered, so the capture intent can
        // be resolved.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.camera", "Camera"));
        IntentFilter takesPhotos = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPhotos.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.camera", "Camera"), takesPhotos);

        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // maxCount 9 allows more than one pick, so tapping a photo selects it instead of returning
        // at once.
        ImageSelector.create().showCamera(true).maxCount(9).start(caller);
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        allowInTheAsk(selector);

        RecyclerView grid = selector.findViewById(R.id.image_selector_recyclerview);
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        ClickUtils.lastClickTime = 0;
        // Position 1 is the photo, since the camera tile takes position 0.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Reset again so the second tap, right after the first, is not dropped by the click guard.
        ClickUtils.lastClickTime = 0;
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The camera needs its own permission, so a second ask appears before the capture intent
        // is started.
        allowInTheAsk(selector);
        Intent capture = shadowOf(selector).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // A cancelled capture returns no data.
        shadowOf(selector).receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertFalse(selector.isFinishing());
        // The selector stays open and its selection still holds only the photo picked before the
        // camera opened.
        assertEquals(Arrays.asList(photo), ((ImageSelectorActivity.ImageSelectorAdapter) grid.getAdapter()).getSelectList());
    }

    @Test
    public void cameraOnlyReturnsThePhotoTheCameraWrote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.camera", "Camera"));
        IntentFilter takesPhotos = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takesPhotos.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.camera", "Camera"), takesPhotos);

        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // cameraOnly starts the camera screen instead of the grid.
        ImageSelector.create().cameraOnly(true).start(caller);
        ImageCameraActivity camera = Robolectric.buildActivity(ImageCameraActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        allowInTheAsk(camera);

        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes the photo where EXTRA_OUTPUT points: the screen's temp file.
        assertEquals(FileProviderUtils.getUriForFile(app, camera.mTempFile), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The test writes a JPEG into the temp file, as the camera app would before returning.
        try (OutputStream out = new FileOutputStream(camera.mTempFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The returned path is that of the temp file itself.
        assertEquals(camera.mTempFile.getAbsolutePath(), ImageSelector.getSelectFilePathList(shadowOf(camera).getResultIntent()).get(0));
        // The file still holds the written image after the result is handled.
        assertTrue(camera.mTempFile.length() > 0);
    }

    @Test
    public void previewOpensAtTheGivenImageAndATapCloses() {
        // A JSON array of two paths, opened at index 1, which is the second path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailListActivity.class)
                .putExtra("list", "[\"/sdcard/a.jpg\",\"/sdcard/b.jpg\"]").putExtra("index", 1);
        ImageDetailListActivity preview = Robolectric.buildActivity(ImageDetailListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EasyBannerLayout banner = preview.findViewById(R.id.image_detail_list_image_banner);
        // The banner is laid out so that its recycler view has a child to inspect.
        banner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 480, 800);
        View shown = banner.getEasyBannerView().getLayoutManager().getChildAt(0);
        // The banner's adapter positions repeat the list, so the position modulo the list size 2
        // gives the item index; 1 is the second path.
        assertEquals(1, banner.getEasyBannerView().getChildAdapterPosition(shown) % 2);
        // Tapping the shown image closes the preview.
        shown.findViewById(R.id.image_detail_list_item_layout).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewOfAnEmptyListCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailListActivity.class)
                .putExtra("list", "[]").putExtra("index", 1);
        ImageDetailListActivity preview = Robolectric.buildActivity(ImageDetailListActivity.class, intent).setup().get();
        // With nothing to show, the preview finishes during setup.
        assertTrue(preview.isFinishing());
    }
}
