/*
 * Shows a paged, filtered list of earthquakes that refreshes with the user's location and can run
 * as a picker that hands a chosen item back to the caller. onViewCreated reads the stored filters,
 * sets up the title bar and adapter, and starts the first request. onRefresh, onLoad, location
 * callbacks and the filter screen's result all send requests through EarthquakeHttpClient.list.
 * Each response goes through onEventMainThread into the adapter. One shared disposable keeps a
 * single request in flight. Response extras set serverTime and can supply a fallback user
 * position.
 */
package cn.drabevex.earthquake.map.tmap;

import android.annotation.SuppressLint;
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
 * Inner HomeAdapter reads the action field here to decide what a row click does.
 */
public class TMapHomeFragment extends TMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener {
    /**
     * Argument read in onViewCreated, "" when absent; only "choose" changes behaviour, in the
     * title bar and in row clicks.
     */
    private String action;

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    /**
     * Handle of the latest list request, shared by onRefresh, onLoad and onLocation2Get so that
     * starting one request cancels any other.
     */
    private Disposable disposable;
    /**
     * rangel, magl, timel, statusl and cityl are the active filter values: sent with every
     * request, passed to the filter screen and replaced from its result.
     */
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;
    /**
     * Time part of the last response's "serverTime" extra, shown by showFilterTips when not empty.
     */
    private String serverTime;
    /**
     * View returned for the filter action, kept so onResume can show or hide it.
     */
    private View riehgtAction;

    public TMapHomeFragment(){
        put("action", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "choose" test below and in HomeAdapter compares against this value, so a missing
        // argument gives normal list mode.
        action = BundleUtils.getExtra(getArguments(), "action", "");
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // Filters start from stored values each time the view is created; changes from the filter
        // screen last only in these fields here.
        rangel = EarthquakeUtils.getRangelValue(activity);
        magl = EarthquakeUtils.getMaglValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        // Picker mode: a back action plus a delete-icon action that closes with RESULT_CANCELED,
        // so the caller can tell no earthquake was chosen.
        if(TextUtils.equals(action, "choose")){
            mTitleBar.setTitle(R.string.tool_report_from_id_choose);
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
            mTitleBar.setThirdAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_delete) {
                @Override
                public void performAction(View view) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            });
        }else{
            mTitleBar.setTitle(R.string.main_radio_item_0);
        }
        // Tapping the title bar refreshes when ClickUtils.isFastClick returns true, and otherwise
        // scrolls the list back to the top.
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

        mAdapter = new HomeAdapter(activity);
        // Page size 20 is read back as the request size in both onRefresh and onLoad.
        mAdapter.setPageSize(20);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // The load listener is tied to the RecyclerView and calls onLoad for the next page.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        // First load runs at once with the stored filters and whatever user position is stored
        // now.
        onRefresh();

        // The mini-program entry is visible only when the package named here is installed; a click
        // logs an event and opens the given page path.
        ViewFindUtils.setVisible(view, R.id.home_weixinapp, AppUtils.hasInstall(activity, "com.tencent.mm"));
        ViewFindUtils.setOnClickListener(view, R.id.home_weixinapp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAgentUtils.onEvent(activity, "EXPRESS_HOME_CLICK", "WEIXINAPP");
                WeixinUtils.openMiniprogram(activity, "pages/index/index");
            }
        });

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

        // Any preference value other than "0" (default "1") shows the filter action;
        // showFilterTips uses the same test for the tips row.
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            riehgtAction.setVisibility(View.VISIBLE);
        }else{
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocation2Changed(Location2 location2) {
        // A new location clears any location error tip shown by onLocationError.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 userLocation2) {
        // Refreshes only when no request is pending, so a location fix does not cancel a load that
        // is still running.
        if(disposable==null||disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String tips, View.OnClickListener clickListener) {
        super.onLocationError(tips, clickListener);
        // The tip takes the text and click handler from the caller, after the base class has
        // handled the error.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, tips);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, clickListener);
    }

    @Override
    public void onRefresh() {
        // Returns at once if the activity is destroyed; the null checks cover calls made before
        // the views are bound.
        if(ActivityUtils.isDestroyed(activity))return;
        if(mLoadingLayout!=null){mLoadingLayout.hide();}
        if(mRefreshLayout!=null&&!mRefreshLayout.isRefreshing()){mRefreshLayout.setRefreshing(true);}
        // Cancels any pending refresh or load so that only this request's result reaches
        // onEventMainThread.
        if(disposable!=null&&!disposable.isDisposed()){disposable.dispose();}

        // Coordinates become strings by appending them to "", and the request always asks for page
        // 1 with the adapter's page size.
        String lng = LocationUtils2.getUserLng(activity)+"";
        String lat = LocationUtils2.getUserLat(activity)+"";
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), 1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> event) throws Throwable {
                onEventMainThread(event, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A failure becomes an empty event with code 0 for page 1, so the adapter still
                // ends its refresh state; if the list is then empty, onEventMainThread shows the
                // no-result text.
                onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<>(), null), 1);
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)){return;}
        // Same cancellation as onRefresh; a refresh started later also cancels this load.
        if(disposable!=null&&!disposable.isDisposed()){disposable.dispose();}

        String lng = LocationUtils2.getUserLng(activity)+"";
        String lat = LocationUtils2.getUserLat(activity)+"";
        // Asks for the page after the adapter's current one; the same getPage()+1 is worked out
        // again when the result arrives and passed as the page number.
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, mAdapter.getPageSize(), mAdapter.getPage()+1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> event) throws Throwable {
                onEventMainThread(event, mAdapter.getPage()+1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Failed loads are reported as an empty page with code 0, like onRefresh does.
                onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<>(), null), mAdapter.getPage()+1);
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Earthquake> event, final int page) {
        // Responses that arrive after the fragment is detached, or null events, are dropped before
        // any view is touched.
        if(!this.isAdded()){return;}
        if (event == null) {
            return;
        }

        // Extras are read only when they are a JsonObject; otherwise serverTime and the stored
        // position stay unchanged.
        if(event.extra!=null&&event.extra instanceof JsonObject){
            serverTime = GsonUtils.get((JsonObject)event.extra, "serverTime", "");
            if(!TextUtils.isEmpty(serverTime)&&serverTime.contains(" ")){
                // Keeps the second space-separated token, so a value "x y" becomes "y"; a value
                // with no space is kept whole.
                serverTime = serverTime.split(" ")[1];
            }

            // Missing coordinates default to "0".
            String lat = GsonUtils.get((JsonObject)event.extra, "lat", "0");
            String lng = GsonUtils.get((JsonObject)event.extra, "lng", "0");

            // Fall back to the server-provided position when the user has no valid location
            if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                // Stored coordinates feed later requests and HomeAdapter's fallback distance.
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }

        // Runs again here so a new serverTime shows under the filter summary.
        showFilterTips();
        // The adapter gets the result code, message, list and page number; its retry handler
        // restarts location, which can lead to onLocation2Get and a new refresh.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // A code-0 result that leaves the adapter empty, including a failed request, shows the
        // no-result text with a location retry.
        if(event.code == 0&&mAdapter.getList().size()<=0){
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }
    }

    /**
     * Both branches fill the filter text, but the tips row is visible only when the preference is
     * not "0".
     */
    public void showFilterTips(){
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            // Each filter value is mapped to its label through matching text and value arrays;
            // cityl is added raw, and the time line is blank while serverTime is empty.
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)+"："+ EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel)+","+ EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl)+","+ EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel)+","+ EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl)+","+cityl);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, TextUtils.isEmpty(serverTime)?"":(getString(R.string.earthquake_filter_tips_time)+"："+serverTime));
        }else{
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            // Hidden branch: labels are looked up for "" rather than the current values, city is
            // left out and the time line is cleared.
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)+"："+ EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "")+","+ EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "")+","+ EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "")+","+ EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, ""));
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog(){
        // Request code 3001 is matched in onActivityResult; current filters go as extras so the
        // filter screen opens with them.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class).putExtra("rangel", rangel).putExtra("magl", magl).putExtra("timel", timel).putExtra("statusl", statusl).putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data changes anything; then all five filters are replaced from the
        // extras, the tips redrawn and page 1 requested again.
        if(requestCode==3001){
            if(resultCode== Activity.RESULT_OK&&data!=null){
                rangel = data.getStringExtra("rangel");
                magl = data.getStringExtra("magl");
                timel = data.getStringExtra("timel");
                statusl = data.getStringExtra("statusl");
                cityl = data.getStringExtra("cityl");

                showFilterTips();
                onRefresh();
            }
        }
    }

    @Override
    public void showTipsNoNetwork() {
        // With an empty list the no-network text fills the loading layout and offers a location
        // retry; otherwise a toast appears and the loaded rows stay visible.
        if(mAdapter.getList().size()<=0){
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }else{
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
        }
    }

    /**
     * Binds one Earthquake per row; as an inner class it reads the fragment's action field to
     * decide what a click does.
     */
    public class HomeAdapter extends CommonAdapter<Earthquake> {

        public HomeAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void convert(ViewHolder holder, Earthquake item, int pos) {
            // Magnitude always shows one decimal: 5 becomes "5.0" and 3.14 becomes "3.1".
            holder.setTextFt(R.id.earthquake_list_item_mag, ""+new DecimalFormat("0.0").format(item.getMag()));
            // Badge background is built from the item's magnitude colour string, parsed with
            // Color.parseColor.
            holder.setBackground(R.id.earthquake_list_item_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(item.getMagColor())));
            holder.setTextFt(R.id.earthquake_list_item_place, ""+ EarthquakeUtils.getPlace(activity, item));
            // Shows the raw time followed by the relative form, e.g. the time then three spaces
            // then the relative text.
            holder.setTextFt(R.id.earthquake_list_item_time, item.getTime()+"   "+ DateTimeFormatUtils.formatRelativeTime(activity, item.getTime()));
            holder.setTextFt(R.id.earthquake_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            // A positive distance from the server is used as given; otherwise a straight-line
            // distance from the stored user position to the item is computed, which may be the
            // server fallback position.
            if(item.getDistance()>0){
                holder.append(R.id.earthquake_list_item_depth, "   "+EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, item.getDistance()));
            }else{
                double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), item.getLat(), item.getLng());
                holder.append(R.id.earthquake_list_item_depth, "   "+EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picker mode returns the item as JSON with RESULT_OK and closes; otherwise
                    // the detail screen opens with id, fromid and the JSON under request code
                    // 20091.
                    if(TextUtils.equals(action, "choose")){
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("earthquake", GsonUtils.toJson(item)));
                        activity.finish();
                    }else{
                        activity.startActivityForResult(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", item.getId()).putExtra("fromid", item.getFromid()).putExtra("earthquake", GsonUtils.toJson(item)), 20091);
                    }
                }
            });
        }
    }
}
