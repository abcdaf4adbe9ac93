/*
 * Lists felt reports from the server in a paged RecyclerView with pull-to-refresh and load-more.
 * onRefresh and onLoad build the same request from the stored action, the optional earthquake
 * filter, the user's stored position, the saved sort and the page size. They share one Disposable
 * so only one request runs at a time, and both feed onEventMainThread with a page number that
 * tells the adapter whether to replace or append. The filter comes first from the arguments and
 * later from the chooser through onActivityResult. Location callbacks and the retry links all lead
 * back into onRefresh.
 */
package cn.drabevex.earthquake.map.gmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.map.tianmap.TianMapToolReportListFragment;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeChooseActivity;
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
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.time.DateTimeZoneUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;

/**
 * Google Maps variant of the felt-report list: all reports or one quake's ("earthquakeReportList"),
 * or the user's own ("earthquakeReportUserList"); a row's place button opens the report's map.
 */
public class GMapToolReportListFragment extends GMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {

    /**
     * The tianmap list's rows, whose place button here opens the report's map.
     */
    public static class ToolReportListAdapter extends TianMapToolReportListFragment.ToolReportListAdapter {

        public ToolReportListAdapter(EasyActivity activity) {
            super(activity);
        }

        @Override
        public void convert(ViewHolder holder, final ToolReport item, int position) {
            // The parent fills in the row's content. Only the place button's click handling is set
            // here.
            super.convert(holder, item, position);
            holder.setOnClickListener(R.id.tool_report_list_item_location, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the report's rid is passed to the location screen, as the "rid" extra.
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
     * The endpoint name appended to "/api/earthquake/" in every request. It is set once in
     * onViewCreated.
     */
    private String action;
    /**
     * The optional filter, where null means all reports. It is set from the arguments, then
     * replaced or cleared by the chooser result.
     */
    private Earthquake earthquake;
    /**
     * The one in-flight list request. onRefresh and onLoad each dispose of it before starting
     * their own, and onLocation2Get checks it before reloading.
     */
    private Disposable disposable;

    /**
     * The default endpoint action is set at construction. onViewCreated then reads "action" from
     * the arguments, with an empty-string default if it is absent.
     */
    public GMapToolReportListFragment() {
        this.put("action", "earthquakeReportList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the arguments lack "action", it is empty and requests go to "/api/earthquake/" with
        // no endpoint name after it.
        this.action = BundleUtils.getExtra(this.getArguments(), "action", "");

        // An optional earthquake passed as JSON limits the list to reports for that event. When it
        // is absent the list is unfiltered.
        String earthquakeJson = BundleUtils.getExtra(this.getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(earthquakeJson)) {
            this.earthquake = GsonUtils.fromJson(earthquakeJson, Earthquake.class);
        }
        // The views are looked up after the arguments are read, because the title and the add
        // layout below depend on the action.
        this.mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        this.mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        this.mRefreshLayout = (RefreshLayout) ViewFindUtils.findView(view, R.id.refresh_layout);
        this.mRecyclerView = (RecyclerView) ViewFindUtils.findView(view, R.id.swipe_target);

        // The user-list action changes the title and hides the add button below. Any other action
        // gets the general list title.
        if (TextUtils.equals(action, "earthquakeReportUserList")) {
            this.mTitleBar.setTitle(R.string.tool_report_user_list);
        } else {
            this.mTitleBar.setTitle(R.string.tool_report_list);
        }
        this.mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // A fast repeat tap on the title bar refreshes the list. A single tap scrolls back to the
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
                // Request code 2001 is matched in onActivityResult to apply or clear the
                // earthquake filter.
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
                                        // The chosen sort is stored by index into a value array
                                        // that parallels the text array, so both arrays must keep
                                        // the same length and order. The stored value is read back
                                        // by onRefresh.
                                        PreferencesUtils.set(activity, "report_sort_value", getResources().getStringArray(R.array.report_sort_value)[position]);
                                        // Reloads at once, so the new sort takes effect from page
                                        // 1.
                                        onRefresh();
                                    }
                                }).show(activity);
                    }
                });

        ViewFindUtils.setOnClickListener(view, R.id.tool_report_list_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filter is sent as JSON, or as an empty string when none is set, so
                // the report screen receives the same quake shown in the filter banner.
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
            // Hidden only for the user-list action. Every other action keeps the add layout
            // visible.
            ViewFindUtils.setVisible(view, R.id.tool_report_list_add_layout, false);
        }

        // Built with the host activity, which the row's place button uses to start the location
        // screen.
        this.mAdapter = new ToolReportListAdapter(activity);
        // The page size of 20 is also sent as "count" in both requests, so the server pages match
        // the adapter's paging.
        this.mAdapter.setPageSize(20);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mRefreshLayout.setRefreshEnabled(true);
        this.mRefreshLayout.setOnRefreshListener(this);
        // The load listener is attached to the RecyclerView, so its scrolling is what triggers
        // onLoad.
        this.mRefreshLayout.setOnLoadListener(this.mRecyclerView, this);

        this.activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(view, R.id.tool_report_list_add_layout), null);

        // The first load happens here, after the adapter and listeners exist, because onRefresh
        // reads mAdapter.
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Any location change hides the error tip that onLocationError may have shown.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // A location fix triggers a reload only when no request is in flight, so it does not
        // cancel a refresh or page load already under way.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String message, View.OnClickListener listener) {
        // The tip's text and click listener come from the caller, so tapping the tip runs whatever
        // retry that caller supplied.
        super.onLocationError(message, listener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, message);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, listener);
    }

    @Override
    public void onRefresh() {
        // Does nothing once the host activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // The filter banner reflects the current earthquake and is cleared when there is none.
        if (this.earthquake != null) {
            // The banner shows the magnitude to one decimal, then the place, then the time, each
            // separated by three spaces. A magnitude of 6 shows as 6.0.
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, new DecimalFormat("0.0").format(this.earthquake.getMag()));
            ViewFindUtils.appendFt(view, R.id.earthquake_filter_tips, "   " + EarthquakeUtils.getPlace(activity, earthquake));
            ViewFindUtils.appendFt(view, R.id.earthquake_filter_tips, "   " + this.earthquake.getTime());
        } else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips, false);
            // The text is cleared as well as hidden, so old filter details cannot reappear when
            // the banner is shown again.
            ViewFindUtils.setText(view, R.id.earthquake_filter_tips, "");
        }
        if (this.mLoadingLayout != null) {
            // Hides any full-page tip left by an earlier error or empty result before the spinner
            // shows.
            this.mLoadingLayout.hide();
        }
        // Skipped when the swipe gesture has already started refreshing, so the spinner is only
        // set once.
        if (this.mRefreshLayout != null && !this.mRefreshLayout.isRefreshing()) {
            this.mRefreshLayout.setRefreshing(true);
        }
        // Any pending request is disposed first, so a late response from an older query cannot
        // overwrite this one.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }

        // The user's coordinates are sent as strings built by concatenation with an empty string.
        String ulng = LocationUtils2.getUserLng(activity) + "";
        String ulat = LocationUtils2.getUserLat(activity) + "";
        ArrayMap<String, String> params = new ArrayMap<>();
        // An empty eid and fromid are sent when no earthquake filter is set.
        params.put("eid", this.earthquake == null ? "" : this.earthquake.getId());
        params.put("fromid", this.earthquake == null ? "" : this.earthquake.getFromid());
        params.put("utc", DateTimeZoneUtils.getDateTimeZoneUTC() + "");
        params.put("lng", ulng + "");
        params.put("lat", ulat + "");
        // An empty sort is sent until the user picks one in the sort dialog.
        params.put("sort", PreferencesUtils.get(activity, "report_sort_value", "") + "");
        params.put("count", mAdapter.getPageSize() + "");
        // A refresh always restarts at page 1, and the result is applied as page 1 so the adapter
        // replaces its list.
        params.put("page", "1");

        // The body is encrypted and cacheTime is 0, both the same as in onLoad, so the two
        // requests differ only in their page.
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
                        // Errors are only logged. The refresh indicator and empty state are left
                        // as they are.
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onLoad() {
        // Unlike onRefresh, this leaves the filter banner and loading layout as they are and does
        // not show the refresh spinner.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (this.disposable != null && !this.disposable.isDisposed()) {
            // A pending refresh is cancelled here too, so starting a load-more during a refresh
            // drops the refresh's result.
            this.disposable.dispose();
        }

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
                        // The page number is read again when the response arrives. It relies on
                        // the adapter's page not changing while the request is pending.
                        onEventMainThread(listEvent, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failed page is only logged. The adapter is not called on this path, so
                        // nothing here moves its page forward.
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<ToolReport> event, int page) {
        // Ignores results that arrive after the fragment has been detached, and null events.
        if (!isAdded() || event == null) {
            return;
        }
        // The adapter decides from the page number whether to replace or append items, and it
        // updates the loading and refresh views. Tapping retry restarts location, which reloads
        // through onLocation2Get.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // A successful response that leaves the list empty shows the no-result text in place of an
        // empty list.
        if (event.code == 0 && mAdapter.getList().size() <= 0) {
            // This retry also goes through startLocation, so the list reloads only once a location
            // arrives and no other request is pending.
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
        // Without network, an empty list shows a full-page retry prompt. A list that already has
        // content keeps it and shows a toast.
        if (mAdapter.getList().size() <= 0) {
            // This retry restarts location just as the empty-result prompt does.
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        } else {
            // With content already shown, only a toast appears and the list stays in place.
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chosen earthquake becomes the filter and the list reloads. A null parse result leaves
        // the filter null without reloading.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            // The parsed value replaces any earlier filter, including one that came from the
            // arguments.
            this.earthquake = GsonUtils.fromJson(data.getStringExtra("earthquake"), Earthquake.class);
            if (this.earthquake != null) {
                onRefresh();
            }
        }
        // Cancelling the chooser clears the filter and reloads the unfiltered list.
        if (requestCode == 2001 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling clears even a filter passed in through the arguments. Result codes other
            // than OK and cancel leave the filter unchanged.
            this.earthquake = null;
            onRefresh();
        }
    }
}
