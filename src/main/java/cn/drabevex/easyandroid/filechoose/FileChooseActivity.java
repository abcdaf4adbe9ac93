/*
 * Browses external storage and hands back the path of a chosen file or directory as the result
 * extra "path". loadFiles lists a directory on an IO thread, keeping subdirectories and, in file
 * mode, non-empty files whose MIME type appears in mimeTypes. It sorts them and then, on the main
 * thread, fills the adapter and writes the directory into pathView. That label is the shared
 * record of the current directory, read by back navigation and by the directory-mode confirm
 * action. onCreate must build adapter and refreshLayout before any loadFiles call, since loadFiles
 * uses both.
 */
package cn.drabevex.easyandroid.filechoose;

import android.app.Activity;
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

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.util.IntentExtras;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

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

/**
 * 文件浏览页面, 可选择文本型文件或文件夹
 * <p>
 * 传参通过{@link Intent#putExtra(String, String)}
 * 属性名:
 * "chooseDirectory" 选择目录 可选 "1"
 * "mimeTypes" mimeTypes, 多个以半角逗号","分隔
 * <p>
 * 回调结果Intent,需要接收的参数:
 * "path" 选中文件或文件夹的路径
 */
public class FileChooseActivity extends EasyActivity {

    TitleBar titleBar;
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView pathView;
    CommonHeaderFooterAdapter<File> adapter;

    /**
     * Only the exact value "1" turns on directory mode; it stays null when the extra is absent.
     */
    String chooseDirectory; // 选择目录
    /**
     * Matched with String.contains, so a comma-separated list works: "text/plain,image/png"
     * accepts a file typed "image/png".
     */
    String mimeTypes = "text/plain";

    @Override
    public void loadRootFiles() {
        super.loadRootFiles();
        // Browsing starts at the external storage root, which is also where back navigation stops.
        loadFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    @Override
    public void onBackPressed() {
        // While the label shows a directory other than the storage root, back loads that
        // directory's parent; with an empty label or at the root, the activity handles back
        // normally.
        if (!TextUtils.isEmpty(pathView.getText()) && !pathView.getText().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            loadFiles(new File(pathView.getText().toString()).getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout is built because the title bar setup below depends on
        // the mode.
        if (IntentExtras.hasExtra(getIntent(), "chooseDirectory")) {
            chooseDirectory = IntentExtras.getString(getIntent(), "chooseDirectory", "");
        }
        if (IntentExtras.hasExtra(getIntent(), "mimeTypes")) {
            mimeTypes = IntentExtras.getString(getIntent(), "mimeTypes", "");
        }

        setContentView(R.layout.file_choose_activity);

        pathView = ViewBinder.findView(rootView, R.id.file_choose_path);

        titleBar = ViewBinder.findView(rootView, R.id.titlebar);
        titleBar.setTitle(R.string.file_choose_title);
        titleBar.setLeftAction(new TitleBar.BackListener(activity));
        // In directory mode the confirm action returns whatever directory the path label currently
        // shows.
        if (TextUtils.equals(chooseDirectory, "1")) {
            titleBar.setTitle(R.string.file_choose_directory_title);
            titleBar.addRightAction(new TitleBar.ActionItem(R.drawable.ic_action_ok) {
                @Override
                public void performAction(View actionView) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("path", pathView.getText().toString()));
                    finish();
                }
            });
        }

        adapter = new CommonHeaderFooterAdapter<File>(activity, R.layout.file_choose_item) {

            @Override
            public void bindItem(ViewHolder holder, File itemData, int position) {
                holder.setText(R.id.file_choose_path, itemData.getName());
                if (itemData.isDirectory()) {
                    // Singular or plural suffix by child count: 2 uses the plural string, while 0
                    // and 1 both use the singular one. countVisibleItems lists the directory again
                    // on each of its calls here.
                    holder.showText(R.id.file_choose_length, (countVisibleItems(itemData) > 1 ? (countVisibleItems(itemData) + getString(R.string.file_choose_item_tips1s)) : (countVisibleItems(itemData) + getString(R.string.file_choose_item_tips1))));
                    holder.setImageResource(R.id.file_choose_icon, R.drawable.file_directory);
                } else {
                    holder.showText(R.id.file_choose_length, FileUtils.formatSize(itemData.length()));
                    // Icon is picked by MIME prefix; a null or empty type, or an unlisted one,
                    // gets the unknown icon.
                    String mimetype = FileUtils.getMimeType(itemData);
                    if (TextUtils.isEmpty(mimetype)) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    } else if (mimetype.startsWith("text/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_txt);
                    } else if (mimetype.startsWith("image/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_pic);
                    } else if (mimetype.startsWith("video/")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_video);
                    } else if (mimetype.equals("application/zip")) {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_zip);
                    } else {
                        holder.setImageResource(R.id.file_choose_icon, R.drawable.file_unknown);
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In directory mode, a directory with no visible children is returned at
                        // once, since there is nothing left to enter. Other directories are
                        // opened. A file returns its path only in file mode; in directory mode a
                        // file tap does nothing.
                        if (itemData.isDirectory() && TextUtils.equals(chooseDirectory, "1") && countVisibleItems(itemData) == 0) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("path", itemData.getAbsolutePath()));
                            finish();
                        } else if (itemData.isDirectory()) {
                            loadFiles(itemData);
                        } else if (!TextUtils.equals(chooseDirectory, "1")) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("path", itemData.getAbsolutePath()));
                            finish();
                        }
                    }
                });
            }
        };

        refreshLayout = ViewBinder.findView(rootView, R.id.refresh_layout);

        recyclerView = ViewBinder.findView(rootView, R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh is off; the layout serves only as the loading indicator toggled by
        // loadFiles.
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setTarget(recyclerView, null);
    }

    /**
     * Counts subdirectories, plus non-empty files whose MIME type starts with "text/" outside
     * directory mode. Returns 0 for a null argument, a listing that returns null, or an empty
     * directory.
     */
    public int countVisibleItems(File refFile) {
        if (refFile == null || refFile.listFiles() == null || refFile.listFiles().length <= 0) {
            return 0;
        }
        int count = 0;
        for (File file : refFile.listFiles()) {
            if (file.isDirectory() || (file.length() > 0 && (FileUtils.getMimeType(file) != null && FileUtils.getMimeType(file).startsWith("text/")) && !TextUtils.equals(chooseDirectory, "1"))) {
                count++;
            }
        }
        return count;
    }

    public void loadFiles(final File dir) {
        // Clearing first keeps the previous directory's entries from showing while the new listing
        // loads.
        adapter.setItems(null);
        refreshLayout.setLoading(true);
        Observable.just(dir).map(new Function<File, List<File>>() {
            @Override
            public List<File> apply(File file) throws Throwable {
                // A null from listFiles makes the loop below throw, and that error reaches the
                // error consumer at the end of the chain.
                File[] files = file.listFiles();
                List<File> fileList = new ArrayList<>();
                for (File checkFile : files) {
                    if (checkFile.isDirectory()) {
                        fileList.add(checkFile);
                    } else if (checkFile.length() > 0 && FileUtils.getMimeType(checkFile) != null && mimeTypes.contains(FileUtils.getMimeType(checkFile)) && !TextUtils.equals(chooseDirectory, "1")) {
                        fileList.add(checkFile);
                    }
                }
                // Directories sort before files, and names within each group compare
                // case-sensitively, so "B.txt" precedes "a.txt".
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File arg0, File arg1) {
                        if (arg0.isDirectory() && arg1.isFile()) {
                            return -1;
                        } else if (arg0.isFile() && arg1.isDirectory()) {
                            return 1;
                        }
                        return arg0.getName().compareTo(arg1.getName());
                    }
                });
                return fileList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> fileList) throws Throwable {
                        // The path label changes only on success, so after a failure it still
                        // names the previous directory, and back navigation works from there.
                        adapter.setItems(fileList);
                        refreshLayout.setLoading(false);
                        ViewBinder.setText(pathView, -1, dir.getAbsolutePath());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // On failure the spinner stops and the error text is toasted; the list
                        // stays empty because it was cleared before loading.
                        refreshLayout.setLoading(false);
                        Toast.makeText(activity, throwable.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
