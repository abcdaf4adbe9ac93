/*
 * Shows a paged list of earthquakes fetched through EarthquakeHttpClient and narrowed by five
 * filter values. The filter values are loaded from EarthquakeUtils and replaced by the result of
 * EarthquakeFilterActivity. Pull-down calls onRefresh, which requests page 1, and reaching the
 * list end calls onLoad, which requests the next page. Both keep one shared Disposable, so
 * starting a request cancels the one still running. Successes and failures both flow into
 * onEventMainThread, which updates the adapter, the server time tip and, when needed, the stored
 * user coordinates. In "choose" mode, tapping an item returns it to the caller instead of opening
 * its detail screen.
 */
package cn.drabevex.earthquake.map.tianmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.ui.EarthquakeFilterActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.time.DateTimeFormatUtils;
import cn.drabevex.easyandroid.util.umeng.AppAgentUtils;
import cn.drabevex.easyandroid.util.weixin.WeixinUtils;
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

/**
 * Implements both listener interfaces so that the RefreshLayout can call onRefresh for pull-down
 * and onLoad for load-more on this same object.
 */
public class TianMapHomeFragment extends TianMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    /**
     * Read from the arguments in onViewCreated. The value "choose" changes the title bar and what
     * an item tap does.
     */
    private String action;
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    /**
     * Holds the one outstanding list request. onRefresh and onLoad dispose it before starting
     * another, so a stale response cannot overwrite newer data, and onLocation2Get uses it to tell
     * whether a request is still running.
     */
    private Disposable disposable;
    /**
     * rangel through cityl start from EarthquakeUtils and are replaced by the filter activity
     * result. They are sent unchanged with every list request and shown in the filter tips.
     */
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;
    /**
     * Time part of the server timestamp from the last response. While it is empty, the time tip is
     * cleared.
     */
    private String serverTime;

    public TianMapHomeFragment(){
        super();
        put("action", "");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to "" when the arguments have no action, which selects normal list mode.
        action = BundleUtils.getExtra(getArguments(), "action", "");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // The filters must be loaded before the onRefresh call further down, because that request
        // sends them.
        rangel = EarthquakeUtils.getRangelValue(activity);
        magl = EarthquakeUtils.getMaglValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        // Choose mode gets a back action and a delete-icon action. The delete action ends the host
        // activity with RESULT_CANCELED, so the caller gets no earthquake.
        if (TextUtils.equals(action, "choose")) {
            mTitleBar.setTitle(R.string.tool_report_from_id_choose);
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
            mTitleBar.setThirdAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_delete) {
                @Override
                public void performAction(View view) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            });
        } else {
            mTitleBar.setTitle(R.string.main_radio_item_0);
        }
        // A tap that ClickUtils reports as a fast click reloads the list. Any other tap only
        // scrolls back to the first item.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                } else {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });
        mAdapter = new HomeAdapter(activity);
        // This page size of 20 is sent with both the refresh and the load-more requests.
        mAdapter.setPageSize(20);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Ties load-more to this RecyclerView, so scrolling to its end triggers onLoad.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);

        // Starts the first load at once. It has to come after the adapter and refresh layout are
        // set up, because onRefresh uses both.
        onRefresh();

        // The mini-program entry is visible only when the WeChat package is installed.
        ViewFindUtils.setVisible(view, R.id.home_weixinapp, AppUtils.hasInstall(activity, "com.tencent.mm"));
        ViewFindUtils.setOnClickListener(view, R.id.home_weixinapp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "EXPRESS_HOME_CLICK", "WEIXINAPP");
                WeixinUtils.openMiniprogram(activity,"pages/index/index", 0);
            }
        });
        // The filter action view is kept so that onResume can show or hide it as the preload flag
        // changes.
        riehgtAction = mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View view) {
                showFilterDialog();
            }
        });
    }

    private View riehgtAction;

    @Override
    public void onResume() {
        super.onResume();
        showFilterTips();
        // Any stored value other than "0" shows the filter button. An unset flag reads as "1", so
        // the button shows by default.
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            riehgtAction.setVisibility(View.VISIBLE);
        } else {
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocation2Changed(@NonNull Location2 location2) {
        // A location change only hides the error tip and does not reload the list.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(@NonNull Location2 location2) {
        // Reloads only when no request is running. A location fix that arrives mid-request
        // therefore does not cancel that request.
        if(disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(@NonNull String error, View.OnClickListener onClickListener) {
        super.onLocationError(error, onClickListener);
        // Shows the error text, and the caller's listener becomes the retry action on the tip.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    @Override
    public void onRefresh() {
        // Returns without doing anything once the host activity is destroyed, so no request is
        // started for a dead screen.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (mLoadingLayout != null) {
            // Hides any earlier message so that the refresh spinner and list are visible while
            // loading.
            mLoadingLayout.hide();
        }
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Coordinates are turned into strings by concatenation; for example, 39.9 becomes "39.9".
        String lng = "" + LocationUtils2.getUserLng(activity);
        String lat = "" + LocationUtils2.getUserLat(activity);

        // Always requests page 1. Both the result and the error path report page 1 to
        // onEventMainThread.
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), 1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> result) throws Throwable {
                onEventMainThread(result, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A failure becomes an empty event with code 0, so the adapter still ends the
                // loading state. If the adapter then holds no items, the no-result text appears.
                onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<>(), null), 1);
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    @Override
    public void onLoad() {
        // Unlike onRefresh, this neither hides the loading layout nor forces the refresh spinner
        // on.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        String lng = "" + LocationUtils2.getUserLng(activity);
        String lat = "" + LocationUtils2.getUserLat(activity);
        // Asks for the page after the adapter's current one, with the same filters and coordinates
        // as onRefresh.
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), mAdapter.getPage() + 1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> result) throws Throwable {
                // The page is computed when the response arrives, from the adapter's page at that
                // moment. For example, an adapter on page 2 makes this pass 3.
                onEventMainThread(result, mAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<>(), null), mAdapter.getPage() + 1);
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void onEventMainThread(@Nullable EasyListEvent<Earthquake> event, int page) {
        // Drops results that arrive after the fragment is detached, since the views and getString
        // would no longer be usable.
        if (!isAdded() || event == null) {
            return;
        }
        if (event.extra instanceof JsonObject) {
            serverTime = GsonUtils.get(((JsonObject) event.extra), "serverTime", "");
            // Keeps only the second space-separated token. A value of the form "A B" becomes "B",
            // and a value with no space is kept whole.
            if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                serverTime = serverTime.split(" ")[1];
            }
            // The server's lat and lng, each defaulting to "0", are stored only when the current
            // user coordinates fail checkLatLng. Double.parseDouble throws on text that is not a
            // number.
            String lat = GsonUtils.get(((JsonObject) event.extra), "lat", "0");
            String lng = GsonUtils.get(((JsonObject) event.extra), "lng", "0");
            if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }
        // Runs again here so that a newly received serverTime appears in the tips.
        showFilterTips();
        // The adapter takes the page's items and status from code, message, list and page. The
        // listener passed in restarts location as the retry action.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // A successful response that leaves the list empty shows the no-result text, with a tap
        // restarting location.
        if (event.code == 0 && mAdapter.getList().size() <= 0) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }
    }

    /**
     * Builds the tip as the label, "：", then the range, magnitude, time and status display texts
     * and the city, joined by commas. Each stored value is mapped to its text through its text and
     * value arrays.
     */
    public void showFilterTips() {
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel) + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl) + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel) + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl) + "," + cityl);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, !TextUtils.isEmpty(serverTime) ? getString(R.string.earthquake_filter_tips_time) + "：" + serverTime : "");
        } else {
            // With the flag set to "0", the tip layout is hidden. Its text is still built, but
            // from empty values and without the city, and the time tip is cleared.
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, ""));
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog() {
        // Passes the current filters to the filter screen. The request code 3001 is matched in
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel)
                .putExtra("magl", magl)
                .putExtra("timel", timel)
                .putExtra("statusl", statusl)
                .putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data applies. All five filters are replaced, then the tips are
        // redrawn and page 1 is reloaded. A missing extra reads as null.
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

    @Override
    public void showTipsNoNetwork() {
        // With an empty list, a full-screen message with a location retry is shown. Otherwise only
        // a toast appears, so the loaded items stay visible.
        if(mAdapter.getList().size() <= 0) {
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

    /**
     * Binds each Earthquake to one list row and decides what tapping the row does.
     */
    public class HomeAdapter extends CommonAdapter<Earthquake>{
        public HomeAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item);
        }

        @Override
        public void convert(@NonNull ViewHolder holder, @NonNull Earthquake item, int position) {
            // 震级
            holder.setTextFt(R.id.earthquake_list_item_mag, "" + new DecimalFormat("0.0").format(item.getMag()));
            // The badge background is tinted with the item's magColor. Color.parseColor throws if
            // that string is not a valid color.
            holder.setBackground(R.id.earthquake_list_item_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(item.getMagColor())));
            // 地址
            holder.setTextFt(R.id.earthquake_list_item_place, "" + EarthquakeUtils.getPlace(activity, item));
            // 发生时间
            holder.setTextFt(R.id.earthquake_list_item_time, item.getTime() + "   " + DateTimeFormatUtils.formatRelativeTime(activity, item.getTime()));
            // 深度
            holder.setTextFt(R.id.earthquake_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            // 距离
            if (item.getDistance() > 0.0) {
                // A positive server-supplied distance is shown as is.
                holder.append(R.id.earthquake_list_item_depth, "   " + EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, item.getDistance()));
            } else {
                // Otherwise the straight-line distance is computed from the stored user position
                // to the quake's coordinates.
                double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), item.getLat(), item.getLng());
                holder.append(R.id.earthquake_list_item_depth, "   " + EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
            }

            // In choose mode, a tap returns the item as JSON with RESULT_OK and finishes the
            // screen. Otherwise it opens the detail screen with the id, fromid and JSON, using
            // request code 20091.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(action, "choose")) {
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("earthquake", GsonUtils.toJson(item)));
                        activity.finish();
                    } else {
                        activity.startActivityForResult(new Intent(activity, EarthquakeDetailActivity.class)
                                .putExtra("id", item.getId())
                                .putExtra("fromid", item.getFromid())
                                .putExtra("earthquake", GsonUtils.toJson(item)), 20091);
                    }
                }
            });
        }
    }
}
