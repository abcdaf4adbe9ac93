/*
 * Lets the user browse external storage and returns a chosen absolute path as the "path" extra of
 * a RESULT_OK intent. loadDirectory lists a directory on an IO thread, keeping subdirectories and
 * non-empty files whose MIME type appears in mimeTypes, then sorts them. It hands them to the
 * adapter and shows the directory in pathView on the main thread. pathView's text then acts as the
 * current directory for back navigation. When the chooseDirectory extra equals "1", files are
 * hidden and the title bar gets an action that returns the current directory. onCreate must build
 * the views and adapter before onFirstResume calls loadDirectory.
 */
package com.dalviria.easyandroid.filechoose;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.utils.file.FileIntentFactory;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooseActivity extends EasyActivity {
    TitleBar titleBar;
    TextView pathView;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CommonHeaderFooterAdapter<File> adapter;

    /**
     * Null unless the intent carries chooseDirectory. Only the exact value "1" switches to
     * directory mode.
     */
    String chooseMode;
    /**
     * Matched by substring containment, so several types can be joined in one string. With the
     * default "text/plain", a "text/plain" file is listed but a "text/html" file is not.
     */
    String mimeTypes = "text/plain";

    @Override
    public void onFirstResume() {
        super.onFirstResume();
        loadDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }


    /**
     * Counts what a directory row advertises: subdirectories, plus non-empty files with any text/
     * MIME type when not in directory mode. It tests the text/ prefix rather than mimeTypes. A
     * null, unreadable or empty directory gives 0.
     */
    public int countVisibleChildren(File directory) {
        int res = 0;
        if (directory != null && directory.listFiles() != null && directory.listFiles().length > 0) {
            for (File file : directory.listFiles()) {
                if (file.isDirectory() || (file.length() > 0 && FileIntentFactory.getMimeType(file) != null && FileIntentFactory.getMimeType(file).startsWith("text/") && !TextUtils.equals(chooseMode, "1"))) {
                    res++;
                }
            }
        }
        return res;
    }

    public void loadDirectory(final File directory) {
        // Resets the shown data and starts the loader before the background listing begins.
        adapter.setData(null);
        refreshLayout.setLoading(true);
        // The map step runs on the IO thread because of subscribeOn below, so listFiles and the
        // sort stay off the main thread.
        Observable.just(directory).map(new Function<File, List<File>>() {
            @Override
            public List<File> apply(File file) throws Throwable {
                // listFiles() returns null for an unreadable directory. The loop then throws, the
                // error consumer receives it, hides the loader and shows a message.
                File[] buttons = file.listFiles();
                List<File> items = new ArrayList<>();
                for (File button : buttons) {
                    if (button.isDirectory()) {
                        items.add(button);
                    } else if (button.length() > 0 && FileIntentFactory.getMimeType(button) != null && mimeTypes.contains(FileIntentFactory.getMimeType(button)) && !TextUtils.equals(chooseMode, "1")) {
                        items.add(button);
                    }
                }
                // Directories come before files, and each group is ordered by name with
                // case-sensitive String.compareTo. For example, directories "c" and "A" with files
                // "b.txt" and "a.txt" sort as A, c, a.txt, b.txt.
                Collections.sort(items, new Comparator<File>() {
                    @Override
                    public int compare(File left_value, File right_value) {
                        if (left_value.isDirectory() && right_value.isFile()) {
                            return -1;
                        } else if (left_value.isFile() && right_value.isDirectory()) {
                            return 1;
                        } else {
                            return left_value.getName().compareTo(right_value.getName());
                        }
                    }
                });
                return items;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> fileItems) throws Throwable {
                        adapter.setData(fileItems);
                        // The path changes only on success. After a failed load, pathView still
                        // names the last directory that loaded, which onBackPressed uses as the
                        // current location.
                        pathView.setText(directory.getAbsolutePath());
                        refreshLayout.setLoading(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        refreshLayout.setLoading(false);
                        Toast.makeText(FileChooseActivity.this, throwable.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity at the storage root, or when no directory has loaded yet.
        // Otherwise it loads the parent of the shown path, one level per press.
        if (TextUtils.isEmpty(pathView.getText()) || pathView.getText().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            super.onBackPressed();
        } else {
            loadDirectory(new File(pathView.getText().toString()).getParentFile());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The directory-mode flag is read as a string extra.
        if (getIntent().hasExtra("chooseDirectory")) {
            chooseMode = getIntent().getStringExtra("chooseDirectory");
        }

        if (getIntent().hasExtra("mimeTypes")) {
            mimeTypes = getIntent().getStringExtra("mimeTypes");
        }
        setContentView(R.layout.file_choose_activity);

        pathView = (TextView) ViewBinder.findView(this, R.id.file_choose_path);

        titleBar = (TitleBar) ViewBinder.findView(this, R.id.titlebar);
        titleBar.setTitle(R.string.file_choose_title);
        titleBar.addLeftItemWithDefaults(new TitleBar.BackItem(this));

        if (TextUtils.equals(chooseMode, "1")) {
            titleBar.setTitle(R.string.file_choose_directory_title);
            // In directory mode the OK action returns whatever directory pathView currently shows.
            titleBar.addRightItemWithDefaults(new TitleBar.BaseItem(R.drawable.ic_action_ok) {
                @Override
                public void onItemClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("path", pathView.getText().toString()));
                    finish();
                }
            });
        }


        adapter = new CommonHeaderFooterAdapter<File>(this, R.layout.file_choose_item) {
            @Override
            public void convert(ViewHolder holder, final File file, int pos) {
                holder.setText(R.id.file_choose_path, file.getName());
                if (file.isDirectory()) {
                    // Counts above 1 use the plural string, so 3 gives the plural label while 1
                    // and 0 use the singular one. Each call lists the directory again on the main
                    // thread, up to twice per bound row.
                    holder.setText(R.id.file_choose_length, countVisibleChildren(file) > 1 ? countVisibleChildren(file) + getString(R.string.file_choose_item_tips1s) : countVisibleChildren(file) + getString(R.string.file_choose_item_tips1));
                    holder.setImageResource(R.id.file_choose_icon, R.drawable.file_directory);
                } else {
                    holder.setText(R.id.file_choose_length, FileIntentFactory.formatSize(file.length()));
                    String fileType = FileIntentFactory.getMimeType(file);

                    // The icon is chosen by MIME prefix. A null or empty type, or any unmatched
                    // type other than application/zip, gets the unknown icon.
                    if (TextUtils.isEmpty(fileType)) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    } else if (fileType.startsWith("text/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_txt);
                    } else if (fileType.startsWith("image/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_pic);
                    } else if (fileType.startsWith("video/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_video);
                    } else if (fileType.equals("application/zip")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_zip);
                    } else {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In directory mode, countVisibleChildren counts only subdirectories.
                        // Tapping a directory with none returns it at once, while one with
                        // subdirectories is opened instead.
                        if (file.isDirectory() && TextUtils.equals(chooseMode, "1") && countVisibleChildren(file) == 0) {
                            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                            finish();
                        } else if (file.isDirectory()) {
                            loadDirectory(file);
                        } else {
                            // Files are listed only outside directory mode, and there a tap
                            // returns the file's path.
                            if (!TextUtils.equals(chooseMode, "1")) {
                                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                                finish();
                            }
                        }
                    }
                });
            }
        };
        refreshLayout = (RefreshLayout) ViewBinder.findView(this, R.id.refresh_layout);
        recyclerView = (RecyclerView) ViewBinder.findView(this, R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh is disabled. The layout serves only as the loading indicator driven by
        // loadDirectory.
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setTarget(recyclerView, null);
    }
}
