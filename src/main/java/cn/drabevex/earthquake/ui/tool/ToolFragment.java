/*
 * Builds the tools tab as a three-column grid whose entries depend on the stored map type.
 * onViewCreated assembles a list of Tool entries in display order and binds them through a
 * CommonAdapter. Each item's click starts the Activity class held in its entry. Pull-to-refresh is
 * switched off because the list stays fixed for the life of the view.
 */
package cn.drabevex.earthquake.ui.tool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.help.HelpListActivity;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.EarthquakeMapActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tools tab: a grid of the tool screens, each item an icon and a title; a tap
 * starts the tool's screen.
 */
public class ToolFragment extends EasyFragment {

    /**
     * One grid cell: drawable and string resource ids, plus the screen a tap opens. The fields are
     * final, so the adapter can bind the same entry any number of times.
     */
    private static class Tool {
        final int icon;
        final int title;
        final Class<?> screen;

        Tool(int icon, int title, Class<?> screen) {
            this.icon = icon;
            this.title = title;
            this.screen = screen;
        }
    }

    /**
     * Uses the shared layout of title bar, refresh layout and recycler; the ids looked up below
     * come from it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(cn.drabevex.android.R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.main_radio_item_1);
        RefreshLayout refreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        refreshLayout.setRefreshEnabled(false);
        RecyclerView recyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // The order of the adds is the grid order, filled left to right in rows of three. With
        // gmap all seven tools appear (map, refuge, report, Weibo share, GPS, sound, help) in rows
        // of 3, 3 and 1. With tianmap map and refuge are dropped, leaving five; with amap there
        // are five, and with tmap six.
        List<Tool> tools = new ArrayList<>();
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        // tianmap has no quake map and no shelters screen
        if (!TextUtils.equals(mapType, "tianmap")) {
            tools.add(new Tool(R.drawable.tool_map, R.string.tool_map, EarthquakeMapActivity.class));
            tools.add(new Tool(R.drawable.tool_refuge, R.string.tool_refuge, ToolRefugeActivity.class));
        }
        // only gmap, tmap and tianmap have a report list (ToolReportListActivity)
        if (TextUtils.equals(mapType, "gmap") || TextUtils.equals(mapType, "tmap") || TextUtils.equals(mapType, "tianmap")) {
            tools.add(new Tool(R.drawable.tool_report, R.string.tool_report, ToolReportListActivity.class));
        }
        // only gmap and tianmap have a Weibo share list (ToolWeiboShareListActivity)
        if (TextUtils.equals(mapType, "gmap") || TextUtils.equals(mapType, "tianmap")) {
            tools.add(new Tool(R.drawable.tool_share_weibo, R.string.tool_share_weibo, ToolWeiboShareListActivity.class));
        }
        // These three are added for every map type, so the grid is never empty.
        tools.add(new Tool(R.drawable.tool_gps, R.string.tool_gps, ToolGPSActivity.class));
        tools.add(new Tool(R.drawable.tool_sound, R.string.tool_sound, ToolSoundActivity.class));
        tools.add(new Tool(R.drawable.tool_help, R.string.tool_help, HelpListActivity.class));

        CommonAdapter<Tool> adapter = new CommonAdapter<Tool>(activity, R.layout.tool_item) {
            // Called for each bound cell. The click listener is set again on every bind, so a
            // recycled cell opens the screen of the item it now shows, taken from the final item.
            @Override
            public void convert(ViewHolder holder, final Tool item, int position) {
                holder.setImageResource(R.id.tool_item_image, item.icon);
                holder.setTextRes(R.id.tool_item_title, item.title);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(activity, item.screen));
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);
        // 5 dp of padding on all sides of the grid, converted to pixels for the device density.
        int padding = DimenUtils.dp2px(activity, 5f);
        recyclerView.setPadding(padding, padding, padding, padding);
        adapter.setItems(tools);
    }
}
