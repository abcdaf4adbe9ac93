/*
 * Shows a paged list of earthquakes, fetched with EarthquakeHttpClient.list using five filter
 * values and the user's stored coordinates. onRefresh asks for page 1 and onLoad for the page
 * after the adapter's current one; both send results and failures into onEventMainThread, which
 * hands them to the adapter's setPageItems. The filters start from EarthquakeUtils' saved values
 * and are replaced by the result of the filter screen (request code 3001), which triggers a fresh
 * page-1 load. One shared disposable field means each new request cancels the one before it. When
 * the "action" argument is "choose", tapping a row returns that earthquake as JSON to the calling
 * activity instead of opening its detail screen.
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

public class GMapHomeFragment extends GMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadListener  {
    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private HomeAdapter mAdapter;
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;
    private String action;
    private String serverTime;
    private View riehgtAction;
    /**
     * Calls the inherited put with key "action" and an empty value; onViewCreated later reads the
     * same key from the arguments, with an empty string as its default.
     */
    public GMapHomeFragment(){
        put("action", "");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the value "choose" changes behaviour: the title bar gets back and cancel actions,
        // and a row tap returns the item instead of opening details.
        action = BundleUtils.getExtra(getArguments(), "action", "");

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // These five values go into every list request and into the filter summary text; the
        // filter screen's result is the only thing that replaces them afterwards.
        rangel = EarthquakeUtils.getRangelValue(activity);
        magl = EarthquakeUtils.getMaglValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        if(TextUtils.equals(action, "choose")) {
            mTitleBar.setTitle(R.string.tool_report_from_id_choose);
            mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
            // In choose mode, the delete icon ends the host activity with RESULT_CANCELED, so the
            // caller gets no earthquake back.
            mTitleBar.setThirdAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_delete) {
                @Override
                public void performAction(View view) {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            });
        }else {
            mTitleBar.setTitle(R.string.main_radio_item_0);
        }
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClickUtils.isFastClick() returns true, a tap on the title bar reloads page
                // 1; otherwise it only scrolls the list back to the first row.
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                } else {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        mAdapter = new HomeAdapter(activity);
        // The same page size of 20 is sent with both page-1 and next-page requests.
        mAdapter.setPageSize(20);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Ties the load listener to the RecyclerView, so onLoad is what asks for further pages.
        mRefreshLayout.setOnLoadListener(mRecyclerView, this);
        // Starts the first load right away; onLocation2Get may start another later, but only when
        // nothing is in flight.
        onRefresh();
        ViewFindUtils.setVisible(view, R.id.home_weixinapp, AppUtils.hasInstall(activity, "com.tencent.mm"));
        ViewFindUtils.setOnClickListener(view, R.id.home_weixinapp, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppAgentUtils.onEvent(activity, "EXPRESS_HOME_CLICK", "WEIXINAPP");
                WeixinUtils.openMiniprogram(activity, "pages/index/index", 0);
            }
        });
        // The returned view is kept so that onResume can show or hide the filter button.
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
        // The preference defaults to "1", so the filter button is hidden only when
        // "preload_success" is stored as exactly "0"; showFilterTips makes the same test.
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            riehgtAction.setVisibility(View.VISIBLE);
        }else{
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocation2Changed(Location2 location){
        // A new location hides any location error tip that onLocationError showed earlier.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // Reloads only when no request is pending, so a location fix never cancels a load already
        // running.
        if(disposable == null || disposable.isDisposed()){
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String errorMsg, View.OnClickListener clickListener){
        super.onLocationError(errorMsg, clickListener);
        // Shows the error text and wires the given click listener onto the tip itself, so tapping
        // it runs the handler supplied by the caller.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, errorMsg);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, clickListener);
    }
    /**
     * The single subscription shared by onRefresh and onLoad. Each of them disposes it before it
     * subscribes again, so only the latest request's result reaches onEventMainThread.
     */
    private Disposable disposable;
    @Override
    public void onRefresh() {
        // Skips the request when the activity is already destroyed, because the callbacks would
        // then touch views that no longer exist.
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        // The full-screen loading layout is hidden and the pull spinner is used instead;
        // setRefreshing is called only when the spinner isn't already running.
        if (mLoadingLayout != null) {
            mLoadingLayout.hide();
        }
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }

        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        // The coordinates are turned into strings by concatenation, so they are sent in the
        // request in their default double text form.
        String longitude = ""+LocationUtils2.getUserLng(activity);
        String latitude = ""+LocationUtils2.getUserLat(activity);
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, latitude, longitude, mAdapter.getPageSize(), 1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> listEvent) throws Throwable {
                        onEventMainThread(listEvent, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failure becomes an empty event with code 0 for the same page. It then
                        // goes through the same path as an empty server response, and the error is
                        // logged after that.
                        onEventMainThread(new EasyListEvent<Earthquake>(0, "", new ArrayList<Earthquake>(), null), 1);
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onLoad() {
        if(ActivityUtils.isDestroyed(activity)){
            return;
        }
        if(disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
        String longitude = ""+LocationUtils2.getUserLng(activity);
        String latitude = ""+LocationUtils2.getUserLat(activity);
        // Asks for the page after the adapter's current one; for example, with page 2 shown it
        // requests page 3.
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, latitude, longitude, mAdapter.getPageSize(), mAdapter.getPage() + 1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> listEvent) throws Throwable {
                        // The page number is read again when the result arrives. It matches the
                        // requested page as long as the adapter's page hasn't changed in between.
                        onEventMainThread(listEvent, mAdapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        onEventMainThread(new EasyListEvent<Earthquake>(0, "", new ArrayList<Earthquake>(), null), mAdapter.getPage() + 1);
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<Earthquake> listEvent, int page) {
        // Results that arrive after the fragment is detached are dropped, because the code below
        // needs the activity and string resources.
        if (!isAdded()) {
            return;
        }
        if(listEvent==null) {return;}
        if(listEvent.extra instanceof JsonObject){
            serverTime = GsonUtils.get((JsonObject)listEvent.extra, "serverTime", "");
            // Keeps only the second space-separated token of serverTime, so "A B" becomes "B"; a
            // value with no space is kept whole.
            if(!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")){
                serverTime = serverTime.split(" ")[1];
            }
            String lat = GsonUtils.get((JsonObject)listEvent.extra, "lat", "0");
            String lng = GsonUtils.get((JsonObject)listEvent.extra, "lng", "0");
            // The server's lat/lng (default "0") are stored only when the user's current stored
            // coordinates fail checkLatLng, so a valid local position is never overwritten.
            if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }
        // Run again here so that the newly received serverTime appears in the filter summary.
        showFilterTips();
        // The adapter decides from the code, message, list and page how to fill the rows and the
        // loading and refresh views. Its retry click restarts location.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, listEvent.code, listEvent.message, listEvent.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // With code 0 and no rows after the update, a "no result" message replaces whatever
        // setPageItems showed, and tapping it restarts location.
        if(listEvent.code==0 && mAdapter.getList().size()<=0){
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }
    }

    /**
     * Mirrors the onResume test. When the preference isn't "0", the summary shows the labels of
     * the four value filters (found through their text/value arrays) followed by the city, plus a
     * time line only if serverTime is non-empty. Otherwise the layout is hidden, its text is
     * rebuilt from empty values without the city, and the time line is cleared.
     */
    public void showFilterTips(){
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "："
                    + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel) + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl) + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel) + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl) + ","
                    + cityl);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, !TextUtils.isEmpty(serverTime)?getString(R.string.earthquake_filter_tips_time)+"："+serverTime:"");
        }else{
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "："
                    + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "") + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "") + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, ""));
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    /**
     * Passes the current filters so the filter screen can start from them; the request code 3001
     * is the one onActivityResult checks for.
     */
    public void showFilterDialog(){
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class).putExtra("rangel", rangel).putExtra("magl", magl).putExtra("timel", timel)
                .putExtra("statusl", statusl).putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data replaces the filters. Any extra missing from the
        // intent becomes null, and then the summary is rebuilt and page 1 is reloaded.
        if(requestCode==3001 && resultCode==Activity.RESULT_OK && data!=null){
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
        // With no rows loaded, the no-network message takes over the loading layout and tapping it
        // restarts location; with rows already shown, only a toast appears and the list stays.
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

    /**
     * Binds each Earthquake to a list row, showing its magnitude, place, time, depth and distance,
     * and sets up the row's tap action.
     */
    public class HomeAdapter extends CommonAdapter<Earthquake> {

        public HomeAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item);
        }

        @Override
        public void convert(@NonNull ViewHolder holder, @NonNull final Earthquake item, int position) {
            // Shows the magnitude with exactly one decimal place, so 5 is shown as "5.0".
            holder.setTextFt(R.id.earthquake_list_item_mag, ""+new DecimalFormat("0.0").format(item.getMag()));
            holder.setBackground(R.id.earthquake_list_item_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(item.getMagColor())));
            holder.setTextFt(R.id.earthquake_list_item_place, ""+EarthquakeUtils.getPlace(activity, item));
            // Prints the raw time string, then three spaces, then the time relative to now.
            holder.setTextFt(R.id.earthquake_list_item_time, item.getTime()+"   "+DateTimeFormatUtils.formatRelativeTime(activity, item.getTime()));
            holder.setTextFt(R.id.earthquake_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            // Uses the server's distance when it is positive. Otherwise it computes a
            // straight-line distance from the stored user coordinates to the quake's coordinates
            // and appends that after the depth.
            if(item.getDistance()>0) {
                holder.append(R.id.earthquake_list_item_depth, "   "+EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, item.getDistance()));
            }else{
                double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), item.getLat(), item.getLng());
                holder.append(R.id.earthquake_list_item_depth, "   "+EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In choose mode the whole item goes back to the caller as JSON under
                    // "earthquake". Otherwise the detail screen opens with request code 20091,
                    // carrying the id, the fromid and the same JSON.
                    if(TextUtils.equals(action, "choose")) {
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("earthquake", GsonUtils.toJson(item)));
                        activity.finish();
                    }else {
                        activity.startActivityForResult(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", item.getId()).putExtra("fromid", item.getFromid()).putExtra("earthquake", GsonUtils.toJson(item)), 20091);
                    }
                }
            });
        }
    }
}
