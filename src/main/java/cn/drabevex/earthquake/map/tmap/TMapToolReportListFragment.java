/*
 * Shows a paged list of user-submitted earthquake reports, loaded from "/api/earthquake/" plus the
 * action taken from the arguments, either for every report or narrowed to one chosen earthquake.
 * onViewCreated wires the title bar, buttons and RecyclerView, then calls onRefresh, which posts
 * page 1; onLoad posts the next page when the list is scrolled to its end. Both requests are held
 * in one shared Disposable, and each cancels the one before it, so at most one request is in
 * flight. Replies go through onEventMainThread to the adapter, which picks one of four row layouts
 * by image count. The chosen earthquake is set by a chooser screen and comes back through
 * onActivityResult.
 */
package cn.drabevex.earthquake.map.tmap;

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

/**
 * Acts as its own pull-to-refresh listener (onRefresh) and load-more listener (onLoad).
 */
public class TMapToolReportListFragment extends TMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    /**
     * Renders ToolReport rows with four item delegates; every delegate sends binding to the same
     * convert method, so the delegates differ only in which layout they inflate.
     */
    public static class ToolReportListAdapter extends MultiItemTypeAdapter<ToolReport> {

        public ToolReportListAdapter(final EasyActivity activity) {
            super(activity, new ArrayList<ToolReport>());

            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_0;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    // Chosen for a null or empty image list; a non-negative size divided by 3 is
                    // never below zero, so the last test adds no case.
                    return item.getImages() == null || item.getImages().size() == 0 || item.getImages().size() / 3 < 0;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport bean, int position) {
                    ToolReportListAdapter.this.convert(holder, bean, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_1;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    // Chosen for 1 or 2 images, since integer division gives size / 3 == 0 only
                    // below 3; for example 2 / 3 = 0.
                    return item.getImages() != null && item.getImages().size() > 0 && item.getImages().size() / 3 <= 0;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport bean, int position) {
                    ToolReportListAdapter.this.convert(holder, bean, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_2;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    // Chosen for 3 to 5 images; for example 4 / 3 = 1, so a report with four
                    // images uses layout item_2.
                    return item.getImages() != null && item.getImages().size() > 0 && item.getImages().size() / 3 == 1;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport bean, int position) {
                    ToolReportListAdapter.this.convert(holder, bean, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_3;
                }

                @Override
                public boolean isForViewType(ToolReport item, int position) {
                    // Chosen for 6 or more images, for example 6 / 3 = 2; the four conditions
                    // never overlap, so each report matches exactly one layout.
                    return item.getImages() != null && item.getImages().size() > 0 && item.getImages().size() / 3 >= 2;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport bean, int position) {
                    ToolReportListAdapter.this.convert(holder, bean, position);
                }
            });
        }

        /**
         * Binds one report to whichever layout its delegate inflated. Views that are only in some
         * layouts, such as the image grid, are looked up with findView and skipped when absent.
         */
        public void convert(final ViewHolder holder, final ToolReport item, int position) {
            // The place line opens with the magnitude at one decimal in the report's magnitude
            // color, for example 5.0 for 5, followed by the place text.
            holder.setTextColor(R.id.tool_report_list_item_place, Color.parseColor(item.getMagColor()));
            holder.setTextFt(R.id.tool_report_list_item_place, new DecimalFormat("0.0").format(item.getMag()));
            holder.appendFt(R.id.tool_report_list_item_place, "   " + EarthquakeUtils.getPlace(activity, item));
            holder.setTextFt(R.id.tool_report_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            holder.appendFt(R.id.tool_report_list_item_depth, "   " + item.getTime());


            // Loads the reporter's avatar cropped to a circle, with the default avatar shown until
            // it loads.
            GlideUtils.with(activity).load(item.getAvatar()).placeholder(cn.drabevex.android.R.drawable.avatar_default).circleCrop().into((ImageView) holder.getView(R.id.tool_report_list_item_avatar));
            TextView tagView = (TextView) holder.getView(R.id.tool_report_list_item_tag);
            // The tag string is treated as a resource name: when a drawable of that name exists,
            // the string resource with the same name supplies the label; otherwise the danger icon
            // and text are used.
            int resId = ResourceUtils.getDrawableId(activity, item.getTag());
            if (resId > 0) {
                tagView.setText(ResourceUtils.getStringId(activity, item.getTag()));
                Drawable drawable = ContextCompat.getDrawable(activity, resId);
                // setCompoundDrawables draws with the drawable's own bounds, so the icon must be
                // given an explicit 12dp square first or it would not size correctly.
                drawable.setBounds(0, 0, DimenUtils.dp2px(activity, 12), DimenUtils.dp2px(activity, 12));
                tagView.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.tool_report_danger);
                drawable.setBounds(0, 0, DimenUtils.dp2px(activity, 12), DimenUtils.dp2px(activity, 12));
                tagView.setCompoundDrawables(drawable, null, null, null);
                tagView.setText(R.string.tool_report_danger);
            }
            holder.setTextFt(R.id.tool_report_list_item_name, item.getNickName());
            holder.setTextFt(R.id.tool_report_list_item_content, item.getContent());
            holder.setTextFt(R.id.tool_report_list_item_time, item.getCreateAt() + "   " + DateTimeFormatUtils.formatRelativeTime(activity, item.getCreateAt()));
            // Reports whose state is not 1 get the state_0 label appended after the tag text;
            // state 1 adds nothing.
            holder.appendFt(R.id.tool_report_list_item_tag, item.getState() == 1 ? "" : "   " + activity.getString(R.string.tool_report_user_list_state_0));

            // The location row and distance are shown only when the reporter's own coordinates
            // pass checkLatLng; otherwise the distance text is cleared so a recycled row keeps no
            // old value.
            holder.setVisibility(R.id.tool_report_list_item_location_layout, LocationUtils2.checkLatLng(item.getuLat(), item.getuLng()) ? View.VISIBLE : View.GONE);
            if (!LocationUtils2.checkLatLng(item.getuLat(), item.getuLng())) {
                holder.setTextFt(R.id.tool_report_list_item_distance, "");
            } else {
                // The distance runs from the reporter's position to the earthquake's position held
                // on the same report.
                double distance = LocationUtils2.calculateLineDistance(item.getuLat(), item.getuLng(), item.getLat(), item.getLng());
                holder.setTextFt(R.id.tool_report_list_item_distance, EarthquakeUtils.distanceText(activity, R.string.tool_report_distance_earthquake, distance));
            }

            final FlowLayout imageContainer = (FlowLayout) holder.findView(R.id.tool_report_list_item_image_layout);
            // A recycled row may still show another report's images, so every child is cleared
            // first and tagged with its index. The click handler reads that tag back as the
            // starting index for the image viewer.
            if (imageContainer != null && imageContainer.getChildCount() > 0) {
                for (int i = 0; i < imageContainer.getChildCount(); i++) {
                    ImageView iv = (ImageView) imageContainer.getChildAt(i);
                    iv.setTag("" + i);
                    iv.setImageDrawable(null);
                }
                // Loads image i into child i; each click opens the viewer at that image's index
                // with the full image list as JSON.
                for (int i = 0; item.getImages() != null && i < item.getImages().size(); i++) {
                    ImageView iv = (ImageView) imageContainer.getChildAt(i);
                    GlideUtils.with(activity).load(item.getImages().get(i)).into(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, ImageDetailListActivity.class).putExtra("index", Integer.parseInt(v.getTag().toString())).putExtra("list", GsonUtils.toJson(item.getImages())));
                        }
                    });
                }
            }

            holder.setOnClickListener(R.id.tool_report_list_item_earthquake_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the earthquake detail screen with the report's id and fromid, plus the
                    // whole report as JSON under "earthquake".
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", item.getId()).putExtra("fromid", item.getFromid()).putExtra("earthquake", GsonUtils.toJson(item)));
                }
            });
            holder.setOnClickListener(R.id.tool_report_list_item_location, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the map of the report's location, identified only by its rid.
                    activity.startActivity(new Intent(activity, ToolReportLocationActivity.class).putExtra("rid", item.getRid()));
                }
            });
        }
    }

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    private ToolReportListAdapter mAdapter;
    /**
     * Endpoint suffix read from the arguments; "earthquakeReportUserList" also changes the title
     * and hides the add button.
     */
    private String action;
    /**
     * Earthquake the list is narrowed to; null means no filter, and onRefresh and onLoad then send
     * empty eid and fromid.
     */
    private Earthquake earthquake;
    /**
     * Handle of the one request in flight, shared by onRefresh and onLoad. onLocation2Get reads it
     * to avoid starting a second refresh.
     */
    private Disposable disposable;

    public TMapToolReportListFragment() {
        // Puts "earthquakeReportList" under the "action" key. onViewCreated separately reads
        // "action" from the arguments, defaulting to an empty string.
        this.put("action", "earthquakeReportList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.action = BundleUtils.getExtra(this.getArguments(), "action", "");

        // The earthquake arrives as JSON; an empty string leaves the filter null.
        String earthquakeJson = BundleUtils.getExtra(this.getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(earthquakeJson)) {
            this.earthquake = GsonUtils.fromJson(earthquakeJson, Earthquake.class);
        }
        this.mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        this.mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        this.mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        this.mRecyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.swipe_target);

        if (TextUtils.equals(action, "earthquakeReportUserList")) {
            this.mTitleBar.setTitle(R.string.tool_report_user_list);
        } else {
            this.mTitleBar.setTitle(R.string.tool_report_list);
        }
        this.mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // Tapping the title bar twice quickly reloads the list; a single tap scrolls back to the
        // top.
        this.mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                } else {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        this.mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_choose) {
            @Override
            public void performAction(View view) {
                // Request code 2001 is the one onActivityResult checks for the chosen earthquake.
                activity.startActivityForResult(new Intent(activity, EarthquakeChooseActivity.class), 2001);
            }
        });
        this.mTitleBar.setThirdAction(
                new TitleBar.AbstractAction(R.drawable.ic_action_sort) {
                    @Override
                    public void performAction(View view) {
                        new EasyAlertDialogFragment().title(R.string.tool_report_sort_tips).items(getResources().getStringArray(R.array.report_sort_text),
                                new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int position) {
                                        // The tapped position indexes report_sort_value, which
                                        // runs parallel to the report_sort_text labels. The stored
                                        // value is sent as "sort" by every later request, and the
                                        // list reloads at once.
                                        PreferencesUtils.set(activity, "report_sort_value", getResources().getStringArray(R.array.report_sort_value)[position]);
                                        onRefresh();
                                    }
                                }).show(activity);
                    }
                });

        ViewFindUtils.setOnClickListener(view, R.id.tool_report_list_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current filter earthquake on to the new-report screen, or an empty
                // string when there is none.
                activity.startActivity(new Intent(activity, ToolReportActivity.class).putExtra("earthquake", earthquake == null ? "" : GsonUtils.toJson(earthquake)));
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.tool_report_list_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ToolReportUserListActivity.class));
            }
        });
        if (TextUtils.equals(action, "earthquakeReportUserList")) {
            ViewFindUtils.setVisible(view, R.id.tool_report_list_add_layout, false);
        }

        this.mAdapter = new ToolReportListAdapter(activity);
        // Page size 20 is sent as "count" in every request and also used by the adapter's paging.
        this.mAdapter.setPageSize(20);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mRefreshLayout.setRefreshEnabled(true);
        this.mRefreshLayout.setOnRefreshListener(this);
        this.mRefreshLayout.setOnLoadListener(this.mRecyclerView, this);

        this.activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(view, R.id.tool_report_list_add_layout), null);

        // Starts the first load once the views and adapter exist, since onRefresh uses all of
        // them.
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // A new location hides the location-error tip shown by onLocationError.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // Refreshes only when no request is in flight, so a location fix that arrives during a
        // load does not cancel it.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String message, View.OnClickListener listener) {
        // Shows the error message in the tip view, and tapping the tip runs the listener that came
        // with the error.
        super.onLocationError(message, listener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, message);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, listener);
    }

    @Override
    public void onRefresh() {
        // Returns early once the hosting activity is destroyed, so no request is sent and no views
        // are touched.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // When a filter earthquake is set, the tip line shows its magnitude at one decimal, then
        // its place and time; otherwise the tip is hidden and cleared.
        if (this.earthquake != null) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, new DecimalFormat("0.0").format(this.earthquake.getMag()));
            ViewFindUtils.appendFt(view, R.id.earthquake_filter_tips, "   " + EarthquakeUtils.getPlace(activity, earthquake));
            ViewFindUtils.appendFt(view, R.id.earthquake_filter_tips, "   " + this.earthquake.getTime());
        } else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips, false);
            ViewFindUtils.setText(view, R.id.earthquake_filter_tips, "");
        }
        if (this.mLoadingLayout != null) {
            this.mLoadingLayout.hide();
        }
        if (this.mRefreshLayout != null && !this.mRefreshLayout.isRefreshing()) {
            this.mRefreshLayout.setRefreshing(true);
        }
        // Cancels any earlier refresh or load, so a late reply from it cannot reach the adapter
        // after this one starts.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }

        // User coordinates are sent as strings, together with the UTC offset, the sort value from
        // preferences and the page size.
        String ulng = LocationUtils2.getUserLng(activity) + "";
        String ulat = LocationUtils2.getUserLat(activity) + "";
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("eid", this.earthquake == null ? "" : this.earthquake.getId());
        params.put("fromid", this.earthquake == null ? "" : this.earthquake.getFromid());
        params.put("utc", DateTimeZoneUtils.getDateTimeZoneUTC() + "");
        params.put("lng", ulng + "");
        params.put("lat", ulat + "");
        params.put("sort", PreferencesUtils.get(activity, "report_sort_value", "") + "");
        params.put("count", mAdapter.getPageSize() + "");
        // A refresh always asks for page 1, and the reply is handed on with page 1, so the list is
        // rebuilt from the start.
        params.put("page", "1");

        // Posts to "/api/earthquake/" plus the action, for example
        // "/api/earthquake/earthquakeReportUserList", with the parameters encrypted and cache time
        // 0. The parsed list goes to onEventMainThread. Errors are only logged here, so the screen
        // changes only through events that do arrive.
        disposable = ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity)
                .url("/api/earthquake/" + this.action))
                .params(params)
                .encrypt(true)
                .cacheTime(0))
                .observeToEasyList(ToolReport.class)
                .subscribe(new Consumer<EasyListEvent<ToolReport>>() {
                    @Override
                    public void accept(EasyListEvent<ToolReport> listEvent) throws Throwable {
                        onEventMainThread(listEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onLoad() {
        // Takes the same destroyed-activity guard as onRefresh.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Cancels any running request, including a refresh, before asking for the next page.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }

        // Builds the same parameters as onRefresh, so the next page uses the same filter, position
        // and sort order.
        String ulng = LocationUtils2.getUserLng(activity) + "";
        String ulat = LocationUtils2.getUserLat(activity) + "";
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("eid", this.earthquake == null ? "" : this.earthquake.getId());
        params.put("fromid", this.earthquake == null ? "" : this.earthquake.getFromid());
        params.put("utc", DateTimeZoneUtils.getDateTimeZoneUTC() + "");
        params.put("lng", ulng + "");
        params.put("lat", ulat + "");
        params.put("sort", PreferencesUtils.get(activity, "report_sort_value", "") + "");
        params.put("count", mAdapter.getPageSize() + "");
        // The next page is the adapter's current page plus one.
        params.put("page", (mAdapter.getPage() + 1) + "");

        this.disposable = ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity)
                .url("/api/earthquake/" + this.action))
                .params(params)
                .encrypt(true)
                .cacheTime(0))
                .observeToEasyList(ToolReport.class)
                .subscribe(new Consumer<EasyListEvent<ToolReport>>() {
                    @Override
                    public void accept(EasyListEvent<ToolReport> listEvent) throws Throwable {
                        // The page is read again when the reply arrives and passed on with the
                        // items; for example, after page 1 has loaded, getPage() + 1 gives 2.
                        onEventMainThread(listEvent, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * Hands the result to the adapter, which shows the items, messages and refresh state for that
     * page; the retry listener restarts location. Both request paths call this.
     */
    public void onEventMainThread(EasyListEvent<ToolReport> event, int page) {
        // Drops replies that arrive after the fragment is detached, or that are null.
        if (!isAdded() || event == null) {
            return;
        }
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // A success code 0 that leaves the list empty shows the no-result text, and tapping it
        // restarts location.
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
    public void showTipsNoNetwork() {
        // With nothing in the list the no-network message fills the loading layout; otherwise a
        // toast keeps the rows already shown on screen.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen earthquake arrives as JSON. The list reloads only when it parses to a non-null
        // value; an OK result without data changes nothing.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            this.earthquake = GsonUtils.fromJson(data.getStringExtra("earthquake"), Earthquake.class);
            if (this.earthquake != null) {
                onRefresh();
            }
        }
        // Cancelling the chooser clears the filter and reloads, so the list then shows reports for
        // every earthquake.
        if (requestCode == 2001 && resultCode == Activity.RESULT_CANCELED) {
            this.earthquake = null;
            onRefresh();
        }
    }
}
