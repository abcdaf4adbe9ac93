/*
 * Shows a pageable list of earthquakes, each with a button that asks the server to share that
 * event to Weibo. Filter values (range, magnitude, time, status, city) are read from
 * EarthquakeUtils when the view is created and sent with each list request. They are replaced when
 * the filter activity returns an OK result, which also triggers a refresh. onRefresh and onLoad
 * share one Disposable, so starting either cancels any request still in flight. Both funnel their
 * results into onEventMainThread, which updates the server time and fallback location and hands
 * items to the adapter. Location callbacks from the base fragment toggle an error tip and can
 * trigger a reload.
 */
package cn.drabevex.earthquake.map.gmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeFilterActivity;
import cn.drabevex.earthquake.ui.SettingTemplateActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyBaseEvent;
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
import cn.drabevex.easyandroid.util.time.DateTimeFormatUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.OnLoadListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GMapToolWeiboShareListFragment extends GMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private GMapToolWeiboShareListFragment.ToolWeiboShareListAdapter mAdapter;
    /**
     * Current filter values passed to EarthquakeHttpClient.list and to EarthquakeFilterActivity;
     * showFilterTips turns the first four back into display text through the matching resource
     * arrays.
     */
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;
    private String action;

    /**
     * Server time-of-day text from the last list response, shown in the filter tips when not
     * empty.
     */
    private String serverTime;
    /**
     * Filter button returned by setRightAction; onResume shows it only when the "preload_success"
     * preference is not "0".
     */
    private View riehgtAction;
    private SwitchCompat taskSwitch;

    /**
     * Handle of the latest list request; onRefresh and onLoad dispose it before starting a new
     * one, and onLocation2Get checks it to avoid a second concurrent load.
     */
    private Disposable disposable;

    /**
     * Stores an empty "action" entry through the inherited put; onViewCreated later reads the real
     * value from the arguments bundle.
     */
    public GMapToolWeiboShareListFragment() {
        put("action", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_weibo_share_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to "" when the arguments lack "action".
        action = BundleUtils.getExtra(getArguments(), "action", "");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        taskSwitch = ViewFindUtils.findView(view, R.id.tool_share_weibo_auto_task);

        // Filters must be loaded before the onRefresh call below, because that request sends them.
        rangel = EarthquakeUtils.getRangelValue(activity);
        magl = EarthquakeUtils.getMaglValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        mTitleBar.setTitle(R.string.tool_share_weibo);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        // When ClickUtils.isFastClick reports a fast click, tapping the title reloads the list;
        // otherwise it scrolls the list back to the top.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    GMapToolWeiboShareListFragment.this.onRefresh();
                } else {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        mTitleBar.setThirdAction(new TitleBar.AbstractAction(R.drawable.ic_action_setting_template) {
            @Override
            public void performAction(View view) {
                startActivity(new Intent(activity, SettingTemplateActivity.class));
            }
        });

        mAdapter = new ToolWeiboShareListAdapter(activity);
        // Page size 20 is what both onRefresh and onLoad send to the server as the request size.
        mAdapter.setPageSize(20);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Registers this fragment for load-more on the RecyclerView, which leads to onLoad.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        onRefresh();

        riehgtAction = mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View view) {
                showFilterDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showFilterTips();
        // The preference defaults to "1", so the filter button stays visible unless
        // "preload_success" has been explicitly set to "0".
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            riehgtAction.setVisibility(View.VISIBLE);
        } else {
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // A new location arrived, so the error tip set by onLocationError is hidden again.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // Reloads only when no list request is running, so a location fix during the initial load
        // does not cancel and restart it.
        if(disposable == null ||disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String message, View.OnClickListener listener) {
        super.onLocationError(message, listener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, message);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, listener);
    }

    /**
     * Always requests page 1 with the current filters and stored user coordinates. The spinner is
     * forced on only if it is not already refreshing, since a swipe gesture already shows it.
     */
    @Override
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (mLoadingLayout != null) {
            mLoadingLayout.hide();
        }
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates are turned into strings by concatenation, so whatever numbers LocationUtils2
        // stores, including defaults, are sent as text.
        String lng = "" + LocationUtils2.getUserLng(activity);
        String lat = "" + LocationUtils2.getUserLat(activity);
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), 1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> result) throws Throwable {
                        onEventMainThread(result, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // Failures are turned into an empty event with code 0 and no extra, so the
                        // list code runs as on an empty success. If the adapter is still empty,
                        // the "no result" text appears.
                        onEventMainThread(new EasyListEvent<Earthquake>(0, "", new ArrayList<Earthquake>(), null), 1);
                        LogUtils.e(e, e.getMessage());
                    }
                });
    }

    /**
     * Asks for the page after the adapter's current one, e.g. page 3 when getPage() returns 2,
     * with the same filters and coordinates as onRefresh.
     */
    @Override
    public void onLoad() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String lng = "" + LocationUtils2.getUserLng(activity);
        String lat = "" + LocationUtils2.getUserLat(activity);
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> result) throws Throwable {
                        // The page is computed again here from getPage(). It matches the requested
                        // page because the adapter's page changes only inside setPageItems, which
                        // runs after this.
                        onEventMainThread(result, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        onEventMainThread(new EasyListEvent<Earthquake>(0, "", new ArrayList<Earthquake>(), null), mAdapter.getPage() + 1);
                        LogUtils.e(e, e.getMessage());
                    }
                });
    }

    /**
     * Shared result handler for refresh and load-more; page tells setPageItems whether to start
     * the list over (1) or continue it. It returns early when the fragment is detached, so no
     * views are touched after removal.
     */
    public void onEventMainThread(EasyListEvent<Earthquake> result, final int page) {
        if (!isAdded() || result == null) {
            return;
        }
        if (result.extra instanceof JsonObject) {
            // A value like "day 12:30:00" keeps only the part after the first space, "12:30:00";
            // with more spaces only the second token survives.
            serverTime = GsonUtils.get((JsonObject) result.extra, "serverTime", "");
            if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                serverTime = serverTime.split(" ")[1];
            }
            String lat = GsonUtils.get((JsonObject) result.extra, "lat", "0");
            String lng = GsonUtils.get((JsonObject) result.extra, "lng", "0");
            // The server's lat/lng become the stored user position only when the stored
            // coordinates fail checkLatLng; missing fields default to "0".
            if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }

        showFilterTips();
        // The click listener given here, like the one below, retries by restarting location, which
        // in turn leads to a reload through onLocation2Get.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView,
                result.code, result.message, result.list, page, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMapToolWeiboShareListFragment.this.startLocation();
                    }
                });

        // Covers the case where the request succeeded (or failed into the synthetic code-0 event)
        // but no items are held at all.
        if (result.code == 0 && mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMapToolWeiboShareListFragment.this.startLocation();
                }
            });
        }
    }

    /**
     * Builds a one-line summary of the active filters plus the server time. It is hidden, and the
     * time cleared, when "preload_success" is "0".
     */
    public void showFilterTips() {
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)
                    + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel)
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl)
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel)
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl)
                    + "," + cityl
            );
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, !TextUtils.isEmpty(serverTime) ? getString(R.string.earthquake_filter_tips_time) + "：" + serverTime : "");
        } else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            // Even while hidden, the text is filled with the entries that match an empty filter
            // value instead of the current ones.
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)
                    + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "")
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "")
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "")
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, "")
            );
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }


    /**
     * Passes the current filters so the filter screen can start from them; 3001 is the request
     * code onActivityResult checks.
     */
    public void showFilterDialog() {
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel).putExtra("magl", magl).putExtra("timel", timel).putExtra("statusl", statusl).putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results keep the old filters untouched. An OK result replaces all
        // five at once, which may set any of them to null if an extra is absent.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            rangel = data.getStringExtra("rangel");
            magl = data.getStringExtra("magl");
            timel = data.getStringExtra("timel");
            statusl = data.getStringExtra("statusl");
            cityl = data.getStringExtra("cityl");
            showFilterTips();
            onRefresh();
        }
    }

    /**
     * With an empty list the no-network message takes over the loading layout with a retry action;
     * otherwise the list stays visible and only a toast appears.
     */
    @Override
    public void showTipsNoNetwork() {
        if (mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMapToolWeiboShareListFragment.this.startLocation();
                }
            });
        } else {
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
        }
    }

    /**
     * Binds each Earthquake to earthquake_list_item_3 and wires its share button; it is an inner
     * class so it can use the fragment's activity.
     */
    public class ToolWeiboShareListAdapter extends CommonAdapter<Earthquake> {

        public ToolWeiboShareListAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item_3);
        }

        @Override
        public void convert(ViewHolder holder, final Earthquake item, int position) {
            // Magnitude is shown with one decimal, e.g. 4.56 becomes "4.6".
            holder.setTextFt(R.id.earthquake_list_item_mag, "" + new DecimalFormat("0.0").format(item.getMag()));
            // getMagColor must be a string Color.parseColor accepts, such as "#FF0000", or
            // parseColor throws.
            holder.setBackground(R.id.earthquake_list_item_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(item.getMagColor())));
            holder.setTextFt(R.id.earthquake_list_item_place, "" +EarthquakeUtils.getPlace(activity, item));
            holder.setTextFt(R.id.earthquake_list_item_time, item.getTime() + "   " + DateTimeFormatUtils.formatRelativeTime(activity, item.getTime()));
            holder.setTextFt(R.id.earthquake_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            // A positive server-side distance is used as is. Otherwise the distance is computed
            // from the stored user coordinates to the event's coordinates.
            if (item.getDistance() > 0) {
                holder.append(R.id.earthquake_list_item_depth, "   " + EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, item.getDistance()));
            } else {
                double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), item.getLat(), item.getLng());
                holder.append(R.id.earthquake_list_item_depth, "   " + EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
            }
            holder.setOnClickListener(R.id.earthquake_list_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sending dialog stays up until the response or error callback dismisses
                    // it.
                    LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_sending).show(activity);
                    ArrayMap<String, String> params = new ArrayMap<>();
                    // The share request identifies the event by its id and fromid; both go in an
                    // encrypted POST body.
                    params.put("eid", item.getId());
                    params.put("fromid", item.getFromid());
                    ((EasyHttpPost) EasyHttp.post(activity).url("/api/earthquake/weiboShare"))
                            .params(params)
                            .encrypt(true)
                            .observeToEasyBase().subscribe(new Consumer<EasyBaseEvent>() {
                                @Override
                                public void accept(EasyBaseEvent result) throws Throwable {
                                    // On success the callback returns early when the activity is
                                    // destroyed, so neither the dialog dismissal nor the toast
                                    // runs.
                                    if (ActivityUtils.isDestroyed(activity)) {
                                        return;
                                    }
                                    LoadingDialogFragment.dismissCurrent(activity);
                                    ToastUtils.show(activity, result.message + "");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) throws Throwable {
                                    LogUtils.e(e, e.getMessage());
                                    if (!ActivityUtils.isDestroyed(activity)) {
                                        LoadingDialogFragment.dismissCurrent(activity);
                                    }
                                    ToastUtils.show(activity, e.getMessage());
                                }
                            });
                }
            });
        }
    }
}
