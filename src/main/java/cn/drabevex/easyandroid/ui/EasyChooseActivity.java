/*
 * Shows a list of names passed in the launching intent and returns the tapped row's name, the
 * value at the same position and the caller's chooseType as a result. onCreate reads the extras,
 * closes the screen if a required one is empty, parses the names and values JSON arrays, and
 * builds an adapter whose row click looks both lists up by row position. onInitData then passes
 * names to the adapter's paging setup, or shows a no-network message when names is null and the
 * device is offline.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class EasyChooseActivity extends EasyActivity {

    protected String showNum;
    protected String title;
    protected String chooseType;
    protected List<String> names;
    protected List<String> values;
    protected Disposable disposable;

    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;

    private CommonAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is read as a string with a fallback; title, chooseType, names and values fall
        // back to empty strings so the check below catches any that are missing.
        showNum = BundleUtils.getExtra(getIntent(), "showNum", "0");
        title = BundleUtils.getExtra(getIntent(), "title", "");
        chooseType = BundleUtils.getExtra(getIntent(), "chooseType", "");
        String namesJson = BundleUtils.getExtra(getIntent(), "names", "");
        String valuesJson = BundleUtils.getExtra(getIntent(), "values", "");

        // Any empty required extra closes the screen before a layout is set, and the return keeps
        // the view lookups below from running on an activity with no content.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(chooseType) || TextUtils.isEmpty(namesJson) || TextUtils.isEmpty(valuesJson)) {
            finish();
            return;
        }

        // names supplies the row labels and values the returned data, both read by the same row
        // position, so the two JSON arrays are expected to line up entry for entry: names
        // ["Red","Blue"] with values ["1","2"] returns "Blue" and "2" for the second row.
        names = GsonUtils.fromJsonArray(namesJson, String.class);
        values = GsonUtils.fromJsonArray(valuesJson, String.class);

        setContentView(R.layout.common_list_recyclerview_activity);

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        mTitleBar.setTitle(title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new CommonAdapter<String>(activity, R.layout.easy_choose_item) {
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.easy_choose_item_name, s);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the row bound in convert; the empty defaults keep the check
                        // below from sending a result when either list is null.
                        String chooseName = "";
                        String chooseValue = "";
                        if (names != null) {
                            chooseName = names.get(position);
                        }
                        if (values != null) {
                            chooseValue = values.get(position);
                        }
                        // A tap on a row whose name or value is empty does nothing and leaves the
                        // screen open.
                        if (!TextUtils.isEmpty(chooseType) && !TextUtils.isEmpty(chooseName) && !TextUtils.isEmpty(chooseValue)) {
                            setResult(RESULT_OK, new Intent().putExtra("chooseType", chooseType).putExtra("chooseName", chooseName).putExtra("chooseValue", chooseValue));
                            finish(R.anim.easy_hold, R.anim.easy_hold);
                        }
                    }
                });
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onInitData() {
        // A parsed list is shown even when offline because its items come from the intent; the
        // network check only decides the case where names is null.
        if (names != null || NetworkUtils.isConnected(activity)) {
            // The retry listener reruns this method, so each retry makes the same branch choice
            // again.
            mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, 0, "", names, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        } else {
            // Offline with no list parsed from the intent, nothing can be filled; retrying runs
            // the network check again.
            mLoadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }
}
