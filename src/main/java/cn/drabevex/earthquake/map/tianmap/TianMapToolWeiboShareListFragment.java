/*
 * Shows a paged list of earthquakes narrowed by range, magnitude, time, status and city filters,
 * where each row has a button that posts that earthquake to a share endpoint. onViewCreated loads
 * the saved filters, builds the adapter and starts the first load through onRefresh. onRefresh
 * requests page one and onLoad requests the next page from EarthquakeHttpClient.list. Both send
 * success or failure into onEventMainThread, which updates the server time, the stored location,
 * the filter tips and the adapter. One shared disposable field holds the running request, so
 * starting a new request cancels the old one. New filters come back from EarthquakeFilterActivity
 * under request code 3001 and trigger a reload.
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

public class TianMapToolWeiboShareListFragment extends TianMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    private String action;
    /**
     * Filter button view; it is assigned in onViewCreated and shown or hidden in onResume by the
     * preload flag.
     */
    private View riehgtAction;
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ToolWeiboShareListAdapter mAdapter;
    private SwitchCompat taskSwitch;

    /**
     * Current filter values, sent with every list request and shown in the filter tips; they can
     * be replaced by onActivityResult.
     */
    private String cityl;
    private String timel;
    private String magl;
    private String rangel;
    private String statusl;
    /**
     * The list request currently running; onRefresh and onLoad dispose it before starting another,
     * and onLocation2Get checks it.
     */
    private Disposable disposable;

    /**
     * Time-of-day part of the server time from the last response; it stays null or empty until one
     * arrives, and the tips then show no time line.
     */
    private String serverTime;

    public TianMapToolWeiboShareListFragment() {
        this.put("action", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_weibo_share_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to an empty string when the arguments are missing or have no such key.
        action = BundleUtils.getExtra(getArguments(),"action", "");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);
        taskSwitch = ViewFindUtils.findView(view, R.id.tool_share_weibo_auto_task);

        // The filters must be read before onRefresh below, because the first request sends them as
        // they stand.
        rangel = EarthquakeUtils.getRangelValue(activity);
        magl = EarthquakeUtils.getMaglValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        mTitleBar.setTitle(R.string.tool_share_weibo);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // Tapping the title reloads when ClickUtils.isFastClick returns true, and otherwise
        // scrolls the list back to the first row.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.isFastClick()){
                    onRefresh();
                }else{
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
        // This size is sent as the page size by both onRefresh and onLoad.
        mAdapter.setPageSize(20);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        // The first load runs before riehgtAction is assigned; onResume uses it only after
        // onViewCreated has finished, so it is set by then.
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
        // The flag defaults to "1", so the filter button is hidden only when the stored value is
        // exactly "0".
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            riehgtAction.setVisibility(View.VISIBLE);
        }else{
            riehgtAction.setVisibility(View.GONE);
        }
    }
    @Override
    public void onLocation2Changed(Location2 location) {
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // Reloads only when no request is running, so a location fix does not cancel a load
        // already in progress.
        if(disposable==null || disposable.isDisposed()){
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String error, View.OnClickListener onClickListener) {
        super.onLocationError(error, onClickListener);
        // Shows the error text and uses the caller's click handler, so tapping the tip runs
        // whatever retry the base class supplied.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    @Override
    public void onRefresh() {
        // Nothing runs once the host activity is destroyed, since the views and the request need
        // it.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        if(mLoadingLayout!=null){
            mLoadingLayout.hide();
        }
        // Starts the spinner only when it is not already showing, for example when refresh is
        // triggered by code rather than by a swipe.
        if(mRefreshLayout!=null && !mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(true);
        }
        // Cancels any earlier request so its late response cannot overwrite the page-one result.
        if(disposable!=null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates go to the request as strings, so a latitude of 39.9 becomes "39.9".
        String lng = LocationUtils2.getUserLng(activity)+"";
        String lat = LocationUtils2.getUserLat(activity)+"";
        // Always asks for page 1, which lets the adapter treat the result as a fresh list.
        this.disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), 1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> response) throws Throwable {
                        onEventMainThread(response, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an empty event with code 0 and page 1, so it follows
                        // the same path as an empty success and can end in the no-result text.
                        onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<>(), null), 1);
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // Unlike onRefresh, this does not start the spinner, because the load-more listener drives
        // its own indicator.
        if(this.disposable!=null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        String lng = LocationUtils2.getUserLng(activity)+"";
        String lat = LocationUtils2.getUserLat(activity)+"";
        // The next page is worked out from the adapter; after page 2 has loaded, getPage() is 2
        // and page 3 is requested.
        this.disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), mAdapter.getPage()+1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> response) throws Throwable {
                        // The page number is worked out again when the response arrives and
                        // matches the request only if the adapter page has not changed in between.
                        onEventMainThread(response, mAdapter.getPage()+1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failed load-more passes an empty list with the page that was
                        // requested.
                        onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<>(), null), mAdapter.getPage()+1);
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<Earthquake> event, int page) {
        // Drops the result when the fragment is no longer attached, because getString and the
        // views below need it.
        if (!isAdded() || event == null) {
            return;
        }

        // The response extra carries serverTime, lat and lng; without a JsonObject the previous
        // serverTime is kept.
        if(event.extra instanceof JsonObject){
            serverTime = GsonUtils.get(((JsonObject) event.extra), "serverTime", "");
            // keep only the time part of "date time"
            if(!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")){
                // For example, "<date> 12:30:05" keeps only "12:30:05".
                serverTime = serverTime.split(" ")[1];
            }
            // Both default to "0" when the server omits them.
            String lat = GsonUtils.get(((JsonObject) event.extra), "lat", "0");
            String lng  = GsonUtils.get(((JsonObject) event.extra), "lng", "0");
            // The server coordinates replace the stored ones only when the stored pair fails
            // checkLatLng, so a valid local fix is never overwritten.
            if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }
        showFilterTips();
        // The adapter receives the code, message, list and page, and its retry handler restarts
        // location.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocation();
            }
        });
        // With code 0 and nothing in the adapter, the empty state shows the no-result text, and
        // tapping it retries location.
        if(event.code==0 && mAdapter.getList().size()<=0){
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLocation();
                }
            });
        }

    }

    /**
     * When the preload flag is not "0", the tips read like
     * "<label>：<range>,<mag>,<time>,<status>,<city>", using the display text that matches each
     * stored value, plus the server time. Otherwise the tips layout is hidden and its text is
     * built from empty values, which leaves out the city.
     */
    public void showFilterTips(){
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)+"："+
                            EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel) +","+
                            EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl) +","+
                            EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel) +","+
                            EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl) +","+
                            cityl
            );
            // The time line is blanked when no server time has been received yet.
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, TextUtils.isEmpty(serverTime)?"":getString(R.string.earthquake_filter_tips_time)+"："+serverTime);
        }else{
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)+"："+
                            EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") +","+
                            EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "") +","+
                            EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "") +","+
                            EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, "")
            );
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog(){
        // Sends the current filters so the filter screen opens with them preselected; 3001 is the
        // code checked in onActivityResult.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel)
                .putExtra("magl", magl)
                .putExtra("timel", timel)
                .putExtra("statusl", statusl)
                .putExtra("cityl", cityl)
                , 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires a confirmed result with data; any extra the filter screen did not set becomes
        // null here.
        if(requestCode==3001 && resultCode==Activity.RESULT_OK && data!=null){
            rangel = data.getStringExtra("rangel");
            magl = data.getStringExtra("magl");
            timel = data.getStringExtra("timel");
            statusl = data.getStringExtra("statusl");
            cityl = data.getStringExtra("cityl");
            // The tips are updated before the reload so they match the request that is about to be
            // sent.
            showFilterTips();
            onRefresh();
        }
    }

    @Override
    public void showTipsNoNetwork() {
        // An empty list gets a full-screen message whose tap retries location, while a list with
        // rows keeps them and shows only a toast.
        if(mAdapter.getList().size()<=0){
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startLocation();
                }
            });
        }else{
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
        }
    }

    /**
     * Binds each Earthquake to a row of earthquake_list_item_3 and attaches that row's share
     * request.
     */
    public class ToolWeiboShareListAdapter extends CommonAdapter<Earthquake> {
        public ToolWeiboShareListAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item_3);
        }

        @Override
        public void convert(ViewHolder holder, Earthquake item, int position) {
            // Magnitude is shown with one decimal, so 5 becomes "5.0" and 4.56 becomes "4.6".
            holder.setTextFt(R.id.earthquake_list_item_mag, ""+new DecimalFormat("0.0").format(item.getMag()));
            // The badge background is built from the item's color string.
            holder.setBackground(R.id.earthquake_list_item_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(item.getMagColor())));
            holder.setTextFt(R.id.earthquake_list_item_place,""+ EarthquakeUtils.getPlace(activity, item));
            // Shows the absolute time and then the relative time, separated by three spaces.
            holder.setTextFt(R.id.earthquake_list_item_time, item.getTime() + "   " + DateTimeFormatUtils.formatRelativeTime(activity, item.getTime()));

            holder.setTextFt(R.id.earthquake_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            // A positive server distance is used as given; zero or negative means it is computed
            // from the stored user location to the quake's coordinates.
            if(item.getDistance()>0){
                holder.append(R.id.earthquake_list_item_depth, "   " + EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, item.getDistance()));
            }else{
                double dis = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), item.getLat(), item.getLng());
                holder.append(R.id.earthquake_list_item_depth, "   "+EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, dis));
            }

            holder.setOnClickListener(R.id.earthquake_list_item_share, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loading dialog is dismissed both on success and on failure.
                    LoadingDialogFragment.newInstance().text(cn.drabevex.android.R.string.tips_sending).show(activity);
                    // The share request names the earthquake by its id and fromid, and is posted
                    // encrypted.
                    ArrayMap params = new ArrayMap<>();
                    params.put("eid", item.getId());
                    params.put("fromid", item.getFromid());
                    ((EasyHttpPost) EasyHttp.post(activity).url("/api/earthquake/weiboShare"))
                            .params(params)
                            .encrypt(true)
                            .observeToEasyBase()
                            .subscribe(new Consumer<EasyBaseEvent>() {
                                @Override
                                public void accept(EasyBaseEvent response) throws Throwable {
                                    // Stops before touching the dialog or toast once the activity
                                    // is gone.
                                    if(ActivityUtils.isDestroyed(activity)){
                                        return;
                                    }
                                    LoadingDialogFragment.dismissCurrent(activity);
                                    ToastUtils.show(activity, response.message+"");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {
                                    // Logs before the destroyed check, so a failure is recorded
                                    // even when there is no screen left to report it.
                                    LogUtils.e(throwable, throwable.getMessage());
                                    if(ActivityUtils.isDestroyed(activity)){
                                        return;
                                    }
                                    LoadingDialogFragment.dismissCurrent(activity);
                                    // The exception message may be null, so it is appended to a string.
                                    ToastUtils.show(activity, throwable.getMessage()+"");
                                }
                            });
                }
            });
        }


    }
}
