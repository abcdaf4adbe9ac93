/*
 * Browses external storage and returns an absolute path: a chosen file, or a directory when the
 * chooseDirectory extra is "1". setItems lists one directory on an io thread, keeping
 * subdirectories plus non-empty files whose MIME type appears in mimeTypes, sorts them and hands
 * them to the adapter on the main thread. The path label mPathTextView holds the current
 * directory; the OK action and onBackPressed both read it, so it is the shared state that
 * navigation depends on. Tapping a directory row descends into it through setItems, while
 * dirLength decides the row's count text and whether a directory is picked directly.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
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

public class EasyFileChooseActivity extends EasyActivity {
    
    RecyclerView mRecyclerView;
    RefreshLayout mRefreshLayout;
    TextView mPathTextView;
    TitleBar mTitleBar;
    
    CommonHeaderFooterAdapter<File> mAdapter;
    /**
     * Matched by substring in setItems, so a value naming several types, such as
     * "text/plain,image/png", accepts files of either type.
     */
    String mimeTypes = "text/plain";
    // "1" switches to choosing a directory instead of a file
    String chooseDirectory;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Extras are read only when present, so without them chooseDirectory stays null (file
        // mode) and mimeTypes stays text/plain.
        if (BundleUtils.hasExtra(getIntent(), "chooseDirectory")) {
            chooseDirectory = BundleUtils.getExtra(getIntent(), "chooseDirectory", "");
        }
        if (BundleUtils.hasExtra(getIntent(), "mimeTypes")) {
            mimeTypes = BundleUtils.getExtra(getIntent(), "mimeTypes", "");
        }
        
        setContentView(R.layout.file_choose_activity);
        
        mPathTextView = ViewFindUtils.findView(view, R.id.file_choose_path);
        
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.file_choose_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
    
        // In directory mode the OK action returns whatever directory the path label shows, so it
        // relies on setItems having set that label.
        if (TextUtils.equals(chooseDirectory, "1")) {
            mTitleBar.setTitle(R.string.file_choose_directory_title);
            mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_ok) {
                @Override
                public void performAction(View view) {
                    setResult(RESULT_OK, new Intent().putExtra("path", mPathTextView.getText().toString()));
                    finish();
                }
            });
        }
        
        mAdapter = new CommonHeaderFooterAdapter<File>(activity, R.layout.file_choose_item) {
            @Override
            public void convert(ViewHolder holder, File item, int position) {
                holder.setText(R.id.file_choose_path, item.getName());
                if (item.isDirectory()) {
                    // More than one counted entry uses the plural suffix: 3 gives "3" plus tips1s,
                    // while 0 or 1 use tips1.
                    holder.setTextFt(R.id.file_choose_length, dirLength(item) > 1 ? (dirLength(item) + getString(R.string.file_choose_item_tips1s)) : (dirLength(item) + getString(R.string.file_choose_item_tips1)));
                    holder.setImageResource(R.id.file_choose_icon, R.drawable.file_directory);
                } else {
                    holder.setTextFt(R.id.file_choose_length, FileUtils.getFileSizeDesc(item.length()));
                    // Icons go by MIME type prefix; zip is the only exact match, and an empty or
                    // unlisted type falls back to the unknown icon.
                    String fileType = FileUtils.getMimeType(item);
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
                        // In directory mode a directory with nothing countable below it, which
                        // there means no subdirectories, is picked at once; any other directory is
                        // opened in place.
                        if (item.isDirectory() && TextUtils.equals(chooseDirectory, "1") && dirLength(item) == 0) {
                            setResult(RESULT_OK, new Intent().putExtra("path", item.getAbsolutePath()));
                            finish();
                        } else if (item.isDirectory()) {
                            EasyFileChooseActivity.this.setItems(item);
                        } else  if (!TextUtils.equals(chooseDirectory, "1")){
                            setResult(RESULT_OK, new Intent().putExtra("path", item.getAbsolutePath()));
                            finish();
                        }
                    }
                });
            }
        };
    
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh is off, so the loading indicator changes only through setItems.
        mRefreshLayout.setRefreshEnabled(false);
        mRefreshLayout.setOnLoadListener(mRecyclerView, null);
    }
    
    // Counts the subdirectories and non-empty text files inside the given directory
    public int dirLength(File item) {
        // A null, unreadable or empty directory counts as 0. In file mode a folder with 2
        // subfolders and one non-empty text file counts 3; in directory mode the text-file test
        // fails and it counts 2. Files are tested by the text/ prefix, not by mimeTypes, so the
        // count can differ from what setItems lists.
        if (item != null && item.listFiles() != null && item.listFiles().length > 0) {
            int j = 0;
            int length = item.listFiles().length;
            File[] allfiles = item.listFiles();
            for (int i = 0; i < length; i++) {
                File file = allfiles[i];
                if (file.isDirectory() || (file.length() > 0 && FileUtils.getMimeType(file) != null && FileUtils.getMimeType(file).startsWith("text/") && !TextUtils.equals(chooseDirectory, "1"))) {
                    j++;
                }
            }
            return j;
        }
        return 0;
    }
    
    public void setItems(File file) {
        // The old entries are cleared first so the previous directory's rows are not shown while
        // the new one loads.
        mAdapter.setItems(null);
        mRefreshLayout.setLoading(true);
        Observable.just(file).map(new Function<File, List<File>>() {
            @Override
            public List<File> apply(File filei) throws Throwable {
                // listFiles returns null for an unreadable directory; the loop then throws and the
                // error handler below shows it as an empty directory.
                File[] allfiles = filei.listFiles();
                List<File> files = new ArrayList<File>();
                for (File file : allfiles) {
                        if (file.isDirectory()) {
                            files.add(file);
                        } else if (file.length() > 0 && FileUtils.getMimeType(file) != null && mimeTypes.contains(FileUtils.getMimeType(file)) && !TextUtils.equals(chooseDirectory, "1")) {
                            files.add(file);
                        }
                    }
                // Directories first, then by name
                Collections.sort(files, new Comparator<File>() {
                    // A directory always precedes a file; names are compared by String.compareTo,
                    // which orders by character code, so a folder named "B" sorts before one named
                    // "a".
                    public int compare(File file, File newFile) {
                        if (file.isDirectory() && newFile.isFile()) {
                            return -1;
                        }
                        if (file.isFile() && newFile.isDirectory()) {
                            return 1;
                        }
                        return file.getName().compareTo(newFile.getName());
                    }
                });
                return files;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<File>>() {
            @Override
            public void accept(List<File> files) throws Throwable {
                mAdapter.setItems(files);
                mRefreshLayout.setLoading(false);
                // The path label is updated on success and on error; onBackPressed and the directory OK
                // action both read the current directory from it.
                ViewFindUtils.setText(mPathTextView, -1, file.getAbsolutePath());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                mRefreshLayout.setLoading(false);
                ViewFindUtils.setText(mPathTextView, -1, file.getAbsolutePath());
            }
        });
    }
    
    @Override
    public void onInitData() {
        super.onInitData();
        // Browsing starts at the external storage root, which onBackPressed also treats as the top
        // level.
        setItems(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }
    
    // Goes up one directory until the storage root is reached
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(mPathTextView.getText()) && !mPathTextView.getText().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // setItems relabels the path with the parent, so each press climbs one level until the
            // label equals the storage root.
            setItems(new File(mPathTextView.getText().toString()).getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
