/*
 * Drives EasyFileChooseActivity through a folder tree built under external storage: the root
 * listing, one folder down, then a tap on a file that ends the screen with its path. listed waits
 * until the path line shows the expected folder, which is taken as the sign that the listing is
 * in, then lays the list out by hand so its view holders exist. names collects each row's name
 * text and skips rows that have no name view.
 */
package cn.drabevex.easyandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.drabevex.android.R;

/** Browsing the storage folders and choosing a text file. */
@RunWith(RobolectricTestRunner.class)
public class EasyFileChooseActivityTest {

    /** The list once the screen shows that folder (its path line is set when the listing is in). */
    private static RecyclerView listed(EasyFileChooseActivity activity, File folder) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        TextView path = activity.findViewById(R.id.file_choose_path);
        // Up to 100 rounds of 20 ms; on timeout it falls through, and the assertions on the names
        // then fail.
        for (int i = 0; i < 100 && !path.getText().toString().equals(folder.getAbsolutePath()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Layout must happen before findViewHolderForAdapterPosition returns rows, and 800 pixels
        // has to fit every row that names reads, or the lookup yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows show their name in a view with the same id as the screen's path line.
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.file_choose_path);
            if (name != null) { // not the list's footer
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void aTextFileInAFolderIsChosen() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File notes = new File(root, "Documents/notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // photo.jpg is not text/plain, so it must never be listed.
        Files.write(new File(root, "Documents/photo.jpg").toPath(), new byte[]{1, 2, 3});
        new File(root, "Alarms").mkdirs();

        EasyFileChooseActivity activity = Robolectric.buildActivity(EasyFileChooseActivity.class).setup().get();
        // Folders first, by name; only files of the asked type (text/plain) are listed.
        RecyclerView list = listed(activity, root);
        assertEquals(Arrays.asList("Alarms", "Documents"), names(list));
        // Position 1 is Documents, and the click opens that folder.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        list = listed(activity, notes.getParentFile());
        assertEquals(Collections.singletonList("notes.txt"), names(list));
        // Tapping a file finishes the screen with RESULT_OK and puts the absolute path in the path
        // extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(notes.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
    }
}
