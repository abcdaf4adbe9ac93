/*
 * Lists sound entries read from a bundled asset JSON in a two-column grid and lets the user select
 * at most one. onCreate builds the adapter and the grid; onInitData then loads the items.
 * Selection lives only inside the adapter, as an item position.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ToolSoundActivity extends EasyActivity {

    private RecyclerView mRecyclerView;
    private TitleBar mTitleBar;
    private RefreshLayout mRefreshLayout;
    private CommonAdapter<JsonObject> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.common_list_recyclerview_activity);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        mTitleBar.setTitle(R.string.tool_sound);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        mAdapter = new CommonAdapter<JsonObject>(activity, R.layout.tool_sound_item) {
            // Position of the selected item, or -1 for none. Because it is a position, it refers
            // to whatever item sits at that index.
            int selectItem = -1;

            @Override
            public void convert(final ViewHolder holder, final JsonObject item, final int position) {
                holder.setTextFt(R.id.tool_sound_item_title, GsonUtils.get(item, "title", ""));
                holder.setSelected(R.id.tool_sound_item, selectItem == position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected item clears it; tapping another moves the
                        // selection. Example: with item 3 selected, tapping 3 gives -1 and tapping
                        // 5 gives 5. The full rebind redraws item 3 as unselected.
                        selectItem = selectItem == position ? -1 : position;
                        notifyDataSetChanged();
                    }
                });
            }
        };

        // Two columns, with 5 dp of padding on the list; pull-to-refresh is turned off below
        // because the items come only from the asset.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        mRecyclerView.setAdapter(mAdapter);
        int padding = DimenUtils.dp2px(activity, 5f);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRefreshLayout.setRefreshEnabled(false);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // Each array element becomes one item; a missing title key shows an empty string.
        ArrayList<JsonObject> items = GsonUtils.fromJsonArray(FileUtils.readAssetsFile(activity, "tool_sound_items.json"), JsonObject.class);
        mAdapter.setItems(items);
    }
}
