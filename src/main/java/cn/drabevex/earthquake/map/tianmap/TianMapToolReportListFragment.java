/*
 * Shows a paged list of user reports fetched by encrypted POST to "/api/earthquake/" plus the
 * action string. The list can be narrowed to one chosen earthquake, is sorted by a stored
 * preference and sends the user's coordinates. onRefresh asks for page 1 and onLoad for the next
 * page. Both replace the one shared disposable, so at most one request stays subscribed. Results
 * go through onEventMainThread into the adapter, which picks a row layout by image count and binds
 * every row through one shared convert method.
 */
package cn.drabevex.earthquake.map.tianmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeChooseActivity;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.ui.tool.ToolReport;
import cn.drabevex.earthquake.ui.tool.ToolReportActivity;
import cn.drabevex.earthquake.ui.tool.ToolReportLocationActivity;
import cn.drabevex.earthquake.ui.tool.ToolReportUserListActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.imageselector.ImageDetailListActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.time.DateTimeFormatUtils;
import cn.drabevex.easyandroid.util.time.DateTimeZoneUtils;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.base.ItemViewDelegate;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TianMapToolReportListFragment extends TianMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    /**
     * The request currently in flight, shared by onRefresh and onLoad; each disposes the previous
     * one first, and onLocation2Get checks it so a location fix does not cancel a running request.
     */
    private Disposable disposable;
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ToolReportListAdapter mAdapter;

    /**
     * Optional filter: null sends empty eid and fromid; it is set from the "earthquake" argument
     * JSON or from the chooser result in onActivityResult.
     */
    private Earthquake earthquake;
    /**
     * Last path segment of the request URL; the value "earthquakeReportUserList" also switches the
     * title and hides the add button.
     */
    private String action;

    public TianMapToolReportListFragment() {
        // Stores earthquakeReportList as the "action" through the inherited put; onViewCreated
        // reads the action from the arguments with "" as fallback.
        put("action", "earthquakeReportList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        action = BundleUtils.getExtra(getArguments(), "action", "");
        // Parsing is skipped for a missing or empty string, so earthquake stays null and no filter
        // is applied.
        String earthquakeJson = BundleUtils.getExtra(getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(earthquakeJson)) {
            earthquake = GsonUtils.fromJson(earthquakeJson, Earthquake.class);
        }

        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);

        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.swipe_target);

        if (TextUtils.equals(action, "earthquakeReportUserList")) {
            mTitleBar.setTitle(R.string.tool_report_user_list);
        } else {
            mTitleBar.setTitle(R.string.tool_report_list);
        }
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ClickUtils.isFastClick returns true the list reloads; otherwise a tap on
                // the title bar scrolls back to the first row.
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                } else {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_choose) {
            @Override
            public void performAction(View view) {
                // Request code 2001 is the one onActivityResult matches to read the chosen
                // earthquake.
                activity.startActivityForResult(new Intent(activity, EarthquakeChooseActivity.class), 2001);
            }
        });
        mTitleBar.setThirdAction(new TitleBar.AbstractAction(R.drawable.ic_action_sort) {
            @Override
            public void performAction(View view) {
                new EasyAlertDialogFragment()
                        .title(R.string.tool_report_sort_tips)
                        .items(getResources().getStringArray(R.array.report_sort_text), new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, final int which) {
                                // The tapped index picks the entry at the same position in
                                // report_sort_value, so that array must line up with
                                // report_sort_text; onRefresh then sends the stored value as
                                // "sort".
                                PreferencesUtils.set(activity, "report_sort_value", getResources().getStringArray(R.array.report_sort_value)[which]);
                                onRefresh();
                            }
                        }).show(activity);
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.tool_report_list_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current filter as JSON, or an empty string when no earthquake is
                // chosen.
                activity.startActivity(new Intent(activity, ToolReportActivity.class)
                        .putExtra("earthquake", earthquake == null ? "" : GsonUtils.toJson(earthquake))
                );
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.tool_report_list_history, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, ToolReportUserListActivity.class));
            }
        });

        if (TextUtils.equals(action, "earthquakeReportUserList")) {
            ViewFindUtils.setVisible(view, R.id.tool_report_list_add_layout, false);
        }

        mAdapter = new ToolReportListAdapter(activity);
        // Every request sends this value as "count", so each page holds up to 20 reports.
        mAdapter.setPageSize(20);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Binds the load-more listener to the recycler view, which calls onLoad for the next page.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        onRefresh();

    }

    @Override
    public void onLocation2Changed(Location2 location2) {
        // A new location hides the error banner that onLocationError shows.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location2) {
        // Refreshes only when no request is subscribed, so a location update never cuts off a page
        // that is still loading.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String error, View.OnClickListener retryListener) {
        super.onLocationError(error, retryListener);
        // The banner shows the error text, and tapping it runs the retry listener the base class
        // supplies.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, retryListener);
    }

    @Override
    public void onRefresh() {
        // Returns early once the host activity is destroyed, so no views are touched and no
        // request is started.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (earthquake != null) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips, true);
            // Banner text is magnitude, place and time separated by three spaces; the "0.0"
            // pattern turns a magnitude of 5 into "5.0" and 6.78 into "6.8".
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, new DecimalFormat("0.0").format(earthquake.getMag()));
            ViewFindUtils.appendFt(view, R.id.earthquake_filter_tips, "   " + EarthquakeUtils.getPlace(activity, earthquake));
            ViewFindUtils.appendFt(view, R.id.earthquake_filter_tips, "   " + earthquake.getTime());
        } else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips, false);
            ViewFindUtils.setText(view, R.id.earthquake_filter_tips, "");
        }

        if (mLoadingLayout != null) {
            mLoadingLayout.hide();
        }
        // The spinner is started only when it is not already on, as with a pull-to-refresh
        // gesture.
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        // Cancels any earlier refresh or load-more, so a stale page cannot arrive after this first
        // page.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates are turned into strings by concatenation before they go into the params.
        String lng = LocationUtils2.getUserLng(activity) + "";
        String lat = LocationUtils2.getUserLat(activity) + "";
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("eid", earthquake == null ? "" : earthquake.getId());
        params.put("fromid", earthquake == null ? "" : earthquake.getFromid());
        params.put("utc", DateTimeZoneUtils.getDateTimeZoneUTC() + "");
        params.put("lng", lng + "");
        params.put("lat", lat + "");
        params.put("sort", PreferencesUtils.get(activity, "report_sort_value", "")+"");
        params.put("count", mAdapter.getPageSize() + "");
        // A refresh always asks for page 1, and the callback passes 1 so the adapter treats the
        // response as the first page.
        params.put("page", "1");
        disposable = ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity)
                .url("/api/earthquake/" + action))
                .params(params)
                .encrypt(true)
                .cacheTime(0))
                .observeToEasyList(ToolReport.class)
                .subscribe(new Consumer<EasyListEvent<ToolReport>>() {
                    @Override
                    public void accept(EasyListEvent<ToolReport> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Failures are only logged; no event reaches onEventMainThread, so the
                        // adapter is not updated.
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String lng = LocationUtils2.getUserLng(activity) + "";
        String lat = LocationUtils2.getUserLat(activity) + "";
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("eid", earthquake == null ? "" : earthquake.getId());
        params.put("fromid", earthquake == null ? "" : earthquake.getFromid());
        params.put("utc", DateTimeZoneUtils.getDateTimeZoneUTC() + "");
        params.put("lng", lng + "");
        params.put("lat", lat + "");
        params.put("sort", PreferencesUtils.get(activity, "report_sort_value", "") + "");
        params.put("count", mAdapter.getPageSize() + "");
        // Next page number is the adapter's current page plus one; after page 1 this sends "2".
        params.put("page", (mAdapter.getPage() + 1) + "");
        disposable = ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity)
                .url("/api/earthquake/" + action))
                .params(params)
                .encrypt(true)
                .cacheTime(0))
                .observeToEasyList(ToolReport.class)
                .subscribe(new Consumer<EasyListEvent<ToolReport>>() {
                    @Override
                    public void accept(EasyListEvent<ToolReport> event) throws Throwable {
                        // Computed again when the response arrives; this is correct because only
                        // one request is subscribed and the adapter page cannot change in between.
                        onEventMainThread(event, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void showTipsNoNetwork() {
        // With no rows loaded, a full-screen message offers a retry through startLocation; with
        // rows present, a toast keeps them visible.
        if (mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        } else {
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
        }
    }

    public void onEventMainThread(EasyListEvent<ToolReport> event, int page) {
        // Drops responses that arrive after the fragment has been detached.
        if (!isAdded()) {
            return;
        }
        if (event == null) {
            return;
        }
        // The adapter receives the result code, message, list and page number, and updates the
        // loading layout, refresh layout and recycler view itself.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // A result code of 0 with no rows in the adapter shows the no-result text in place of an
        // empty list.
        if (event.code == 0 && mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed choice replaces the filter; the refresh runs only when the returned JSON
        // parses to an earthquake.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            this.earthquake = GsonUtils.fromJson(data.getStringExtra("earthquake"), Earthquake.class);
            if (this.earthquake != null) {
                onRefresh();
            }
        }
        // Cancelling the chooser clears the filter and reloads, so the list shows reports for all
        // earthquakes again.
        if (requestCode == 2001 && resultCode == Activity.RESULT_CANCELED) {
            this.earthquake = null;
            onRefresh();
        }
    }

    /**
     * Adapter over ToolReport rows with four item layouts; each delegate only chooses the layout
     * and hands binding to the shared convert method.
     */
    public static class ToolReportListAdapter extends MultiItemTypeAdapter<ToolReport> {

        public ToolReportListAdapter(EasyActivity activity) {
            super(activity, new ArrayList<>());

            // Layout is chosen by image count: none, fewer than 3, 3 to 5, 6 or more
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_0;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    return item.getImages() == null || item.getImages().size() == 0 || item.getImages().size() / 3 < 0;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport item, int position) {
                    ToolReportListAdapter.this.convert(holder, item, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_1;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    // Integer division: 1 or 2 images give size/3 = 0, which selects layout 1.
                    return item.getImages() != null && item.getImages().size() > 0 && item.getImages().size() / 3 <= 0;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport item, int position) {
                    ToolReportListAdapter.this.convert(holder, item, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_2;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    // For example, 4 images give 4/3 = 1, which selects layout 2.
                    return item.getImages() != null && item.getImages().size() > 0 && item.getImages().size() / 3 == 1;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport item, int position) {
                    ToolReportListAdapter.this.convert(holder, item, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_3;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    // For example, 7 images give 7/3 = 2, which selects layout 3.
                    return item.getImages() != null && item.getImages().size() > 0 && item.getImages().size() / 3 >= 2;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport item, int position) {
                    ToolReportListAdapter.this.convert(holder, item, position);
                }
            });
        }

        public void convert(ViewHolder holder, ToolReport item, int position) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // magColor must be a valid color string.
            holder.setTextColor(R.id.tool_report_list_item_place, Color.parseColor(item.getMagColor()));

            // Header reads as magnitude then place, for example "6.1   " followed by the place
            // text.
            holder.setTextFt(R.id.tool_report_list_item_place, new DecimalFormat("0.0").format(item.getMag()));
            holder.appendFt(R.id.tool_report_list_item_place, "   " + EarthquakeUtils.getPlace(activity, item));

            holder.setTextFt(R.id.tool_report_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            holder.appendFt(R.id.tool_report_list_item_depth, "   " + item.getTime());

            GlideUtils.with(activity).load(item.getAvatar())
                    .placeholder(cn.drabevex.android.R.drawable.avatar_default)
                    .circleCrop()
                    .into((ImageView) holder.getView(R.id.tool_report_list_item_avatar));

            TextView tagView = (TextView) holder.getView(R.id.tool_report_list_item_tag);
            // The tag is looked up as a drawable name; when one exists, its icon and the string of
            // the same name are shown, and otherwise the danger icon and text are used.
            int iconRes = ResourceUtils.getDrawableId(activity, item.getTag());
            if (iconRes > 0) {
                tagView.setText(ResourceUtils.getStringId(activity, item.getTag()));
                Drawable icon = ContextCompat.getDrawable(activity, iconRes);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here
                // to 12dp square.
                icon.setBounds(0, 0, DimenUtils.dp2px(activity, 12), DimenUtils.dp2px(activity, 12));
                tagView.setCompoundDrawables(icon, null, null, null);
            } else {
                Drawable icon = ContextCompat.getDrawable(activity, R.drawable.tool_report_danger);
                icon.setBounds(0, 0, DimenUtils.dp2px(activity, 12), DimenUtils.dp2px(activity, 12));
                tagView.setCompoundDrawables(icon, null, null, null);
                tagView.setText(R.string.tool_report_danger);
            }

            holder.setTextFt(R.id.tool_report_list_item_name, item.getNickName());
            holder.setTextFt(R.id.tool_report_list_item_content, item.getContent());
            holder.setTextFt(R.id.tool_report_list_item_time, item.getCreateAt() + "   " + DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt()));

            // A report whose state is not 1 gets the state-0 label appended after the tag text.
            holder.appendFt(R.id.tool_report_list_item_tag, (item.getState() == 1 ? "" : "   " + activity.getString(R.string.tool_report_user_list_state_0)));

            // Rows whose user coordinates fail checkLatLng hide the location row and show no
            // distance.
            holder.setVisibility(R.id.tool_report_list_item_location_layout, !LocationUtils2.checkLatLng(item.getuLat(), item.getuLng()) ? View.GONE : View.VISIBLE);

            if (!LocationUtils2.checkLatLng(item.getuLat(), item.getuLng())) {
                holder.setTextFt(R.id.tool_report_list_item_distance, "");
            } else {
                // Distance runs from the user's reported position to the earthquake's coordinates.
                double distance = LocationUtils2.calculateLineDistance(item.getuLat(), item.getuLng(), item.getLat(), item.getLng());
                holder.setTextFt(R.id.tool_report_list_item_distance, EarthquakeUtils.distanceText(activity, R.string.tool_report_distance_earthquake, distance));
            }

            FlowLayout imageLayout = (FlowLayout) holder.findView(R.id.tool_report_list_item_image_layout);
            // Holders are reused, so every slot is cleared and tagged with its index before this
            // item's images are loaded.
            if (imageLayout != null && imageLayout.getChildCount() > 0) {
                for (int i = 0; i < imageLayout.getChildCount(); i++) {
                    ImageView imageView = (ImageView) imageLayout.getChildAt(i);
                    // The index is stored as text and read back by the click listener to open the
                    // viewer at that image.
                    imageView.setTag(i + "");
                    imageView.setImageDrawable(null);
                }
                if (item.getImages() != null) {
                    // Image i is loaded into child i, so the layout needs at least as many
                    // ImageViews as the report has images.
                    for (int i = 0; i < item.getImages().size(); i++) {
                        ImageView imageView = (ImageView) imageLayout.getChildAt(i);
                        GlideUtils.with(activity).load(item.getImages().get(i)).into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the full image list as JSON, starting at the tapped
                                // image's index.
                                activity.startActivity(new Intent(activity, ImageDetailListActivity.class)
                                        .putExtra("index", Integer.parseInt(view.getTag().toString()))
                                        .putExtra("list", GsonUtils.toJson(item.getImages()))
                                );
                            }
                        });
                    }
                }
            }

            holder.setOnClickListener(R.id.tool_report_list_item_earthquake_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the report as the earthquake JSON along with its id and fromid.
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                            .putExtra("id", item.getId())
                            .putExtra("fromid", item.getFromid())
                            .putExtra("earthquake", GsonUtils.toJson(item))
                    );
                }
            });

            holder.setOnClickListener(R.id.tool_report_list_item_location, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the report id and the user's coordinates as strings.
                    activity.startActivity(new Intent(activity, ToolReportLocationActivity.class).putExtra("rid", item.getRid()).putExtra("uLat", item.getuLat() + "").putExtra("uLng", item.getuLng() + ""));
                }
            });

        }
    }
}
