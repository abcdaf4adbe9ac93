/*
 * Shows earthquake statistics for the user's location under a set of filter values, with a summary
 * header above a list of matching quakes. Loading the data, a pull to refresh, a fast tap on the
 * title, a location fix or a new filter result all lead to onRefresh. onRefresh sends the request
 * with the stored coordinates and the four filter fields, and its result goes to
 * onEventMainThread. That method fills the header from the response's extra JSON and passes the
 * list to StatisticsAdapter. The filter fields, serverTime and the request disposable are shared
 * between these callbacks, and the filter activity writes the filter fields back through request
 * code 3001.
 */
package cn.drabevex.earthquake.map.tianmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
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
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;

public class TianMapStatisticsFragment extends TianMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private StatisticsAdapter mAdapter;

    /**
     * Filter values sent with every statistics request and shown by showFilterTips; read from
     * EarthquakeUtils when the view is created and replaced by the filter activity's result.
     */
    private String rangel;
    private String timel;
    private String statusl;
    private String cityl;
    /**
     * Only the part of the server timestamp after its first space, empty until a response provides
     * one; showFilterTips shows it as the last update time.
     */
    private String serverTime;
    private View headView;
    /**
     * Subscription of the latest request; onRefresh disposes it before starting a new one, so a
     * slower older response cannot overwrite newer data.
     */
    private Disposable disposable;
    /**
     * View of the filter action, shown or hidden in onResume by the same preference test that
     * showFilterTips uses.
     */
    private View riehgtAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        // The filters are read once per view creation; later changes come only through
        // onActivityResult.
        rangel = EarthquakeUtils.getRangelValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        mTitleBar.setTitle(R.string.tool_statistics);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClickUtils.isFastClick reports a fast click the data is reloaded; otherwise
                // the list scrolls back to the top.
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                }else{
                    mRecyclerView.smoothScrollToPosition(0);
                }
            }
        });

        mAdapter = new StatisticsAdapter(activity);
        mAdapter.setPageSize(10);

        // The header is inflated with no parent and added to the adapter once; onEventMainThread
        // rewrites its views on every response.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.statistics_head_layout, null);
        mAdapter.addHeaderView(headView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.INVISIBLE);

        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Loading more is turned off because onRefresh always delivers its result as page 1.
        mRefreshLayout.setLoadEnabled(false);

        riehgtAction = mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View view) {
                showFilterDialog();
            }
        });

        ViewFindUtils.setVisible(view, R.id.home_weixinapp,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showFilterTips();
        // The stored "preload_success" defaults to "1", so the filter action is hidden only when
        // that preference holds exactly "0".
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            riehgtAction.setVisibility(View.VISIBLE);
        }else{
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location2) {
        // A new location clears any error shown earlier by onLocationError.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location2) {
        // A location fix starts a refresh only if no request is running, so a request already in
        // flight is not cancelled and repeated.
        if(disposable == null || disposable.isDisposed()){
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String message, View.OnClickListener onClickListener) {
        super.onLocationError(message,onClickListener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, message);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    @Override
    public void onRefresh() {
        // Nothing is started for an activity that is already destroyed, since the response would
        // update its views.
        if (ActivityUtils.isDestroyed(activity))
            return;

        if (mLoadingLayout != null) {
            mLoadingLayout.hide();
        }

        // 下拉刷新
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }

        // 取消正在进行的请求
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The stored coordinates are turned into strings by concatenation and sent as they are,
        // even before a valid fix exists; the response can then supply fallback coordinates.
        String lng = (LocationUtils2.getUserLng(activity)+"");
        String lat = (LocationUtils2.getUserLat(activity)+"");
        // Each response is handled as page 1, and errors are only logged.
        disposable = EarthquakeHttpClient.statistics(activity, "", rangel, timel, statusl, cityl, lat, lng).observeToEasyList(Earthquake.class).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> earthquakeEasyListEvent) throws Throwable {
                onEventMainThread(earthquakeEasyListEvent, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    /**
     * Returns at once if the fragment is detached or the event is null. The header is rebuilt only
     * when event.extra is a JsonObject; otherwise it keeps its previous content while the list
     * still updates.
     */
    public void onEventMainThread(EasyListEvent<Earthquake> event, int page) {
        if (!isAdded() || event == null)
            return;

        if(event.extra instanceof JsonObject){
            int count = GsonUtils.get((JsonObject)event.extra, "count", 0);
            String formatc = activity.getString(R.string.statistics_head_earthquake_times);
            // Each span starts where "%s" sits in the format string and runs for the digits of the
            // count. For example, with a format "Total %s" and a count of 123, indexOf gives 6 and
            // the span covers characters 6 to 9, which is "123".
            int forlen = formatc.indexOf("%s");
            String text1 = String.format(formatc, count+"");
            Spanny spanny1 = new Spanny(text1);
            // The total count is drawn three times larger and in the action color.
            spanny1.setSpan(new RelativeSizeSpan(3f),forlen,(forlen+(count+"").length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanny1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)),forlen,(forlen+(count+"").length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int count2 = GsonUtils.get((JsonObject)event.extra, "count2", 0);
            String formatc2 = activity.getString(R.string.statistics_head_earthquake_times_45);
            int forlen2 = formatc2.indexOf("%s");
            String text12 = String.format(formatc2, count2+"");
            Spanny spanny12 = new Spanny(text12);
            // A relative size of 1f keeps the normal size, so count2 and count3 only take the
            // action color.
            spanny12.setSpan(new RelativeSizeSpan(1f),forlen2,(forlen2+(count2+"").length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanny12.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)),forlen2,(forlen2+(count2+"").length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int count3 = GsonUtils.get((JsonObject)event.extra, "count3", 0);
            String formatc3 = activity.getString(R.string.statistics_head_earthquake_times_6);
            int forlen3 = formatc3.indexOf("%s");
            String text13 = String.format(formatc3, count3+"");
            Spanny spanny13 = new Spanny(text13);
            spanny13.setSpan(new RelativeSizeSpan(1f),forlen3,(forlen3+(count3+"").length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanny13.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)),forlen3,(forlen3+(count3+"").length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The total goes on the first line, and count2 and count3 share the second line,
            // separated by " ,  ".
            ViewFindUtils.setTextFt(headView, R.id.statistics_head_count, new Spanny().append(spanny1).append("\n").append(spanny12).append(" ,  ").append(spanny13));

            // The largest quake comes from the "largest" object of the extra, and its block is
            // left unchanged when that object yields null.
            Earthquake largest = GsonUtils.fromJson(GsonUtils.getJsonObject((JsonObject)event.extra, "largest"),Earthquake.class);
            if(largest != null){
                // The text ends as the magnitude with one decimal, in the magnitude color from
                // setTextColor, then three spaces and the place. For example, 5.67 shows as "5.7".
                // Color.parseColor throws IllegalArgumentException if getMagColor is not a valid
                // color string.
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_place, new Spanny(new DecimalFormat("0.0").format(largest.getMag()), new ForegroundColorSpan(Color.parseColor(largest.getMagColor()))));
                ViewFindUtils.setTextColor(headView, R.id.statistics_head_largest_place, Color.parseColor(largest.getMagColor()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_place, new DecimalFormat("0.0").format(largest.getMag()));
                ViewFindUtils.appendFt(headView, R.id.statistics_head_largest_place, "   " + EarthquakeUtils.getPlace(activity, largest));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_depth, EarthquakeUtils.depthText(activity, largest.getDepth()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_time, largest.getTime());
                ViewFindUtils.setOnClickListener(headView, R.id.statistics_head_largest_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen gets the id, the fromid and the whole quake as JSON.
                        activity.startActivity(new Intent(activity,EarthquakeDetailActivity.class)
                                .putExtra("id", largest.getId()).putExtra("fromid", largest.getFromid()).putExtra("earthquake", GsonUtils.toJson(largest)));
                    }
                });

            }
            // The nearest quake is shown in the same way as the largest, from the "nearest"
            // object.
            Earthquake nearest = GsonUtils.fromJson(GsonUtils.getJsonObject((JsonObject)event.extra, "nearest"),Earthquake.class);
            if(nearest != null){
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_place, new Spanny(new DecimalFormat("0.0").format(nearest.getMag()), new ForegroundColorSpan(Color.parseColor(nearest.getMagColor()))));
                ViewFindUtils.setTextColor(headView, R.id.statistics_head_nearest_place, Color.parseColor(nearest.getMagColor()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_place, new DecimalFormat("0.0").format(nearest.getMag()));
                ViewFindUtils.appendFt(headView, R.id.statistics_head_nearest_place, "   " + EarthquakeUtils.getPlace(activity, nearest));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_depth, EarthquakeUtils.depthText(activity, nearest.getDepth()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_time, nearest.getTime());
                ViewFindUtils.setOnClickListener(headView, R.id.statistics_head_nearest_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(new Intent(activity,EarthquakeDetailActivity.class)
                                .putExtra("id", nearest.getId()).putExtra("fromid", nearest.getFromid()).putExtra("earthquake", GsonUtils.toJson(nearest)));
                    }
                });
            }
            // INVISIBLE rather than GONE keeps the header's space when the count is zero or
            // missing.
            headView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            serverTime = GsonUtils.get((JsonObject)event.extra, "serverTime", "");
            // Only the second space-separated token is kept. For a value like "A B", serverTime
            // becomes "B".
            if(!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")){
                serverTime = serverTime.split(" ")[1];
            }
            // The coordinates in the response are stored only when the stored user coordinates
            // fail checkLatLng. Double.parseDouble throws if the server sends text that is not a
            // number.
            String lat = GsonUtils.get((JsonObject)event.extra, "lat", "0");
            String lng = GsonUtils.get((JsonObject)event.extra, "lng", "0");
            if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
            // Called after serverTime is updated, so the tips show the new time.
            showFilterTips();
        }

        // The adapter receives the response code, message, list and page; its retry click restarts
        // location.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // A successful response with no rows shows a "no result" message whose click restarts
        // location.
        if(event.code == 0 && mAdapter.getList().size() <= 0){
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }
    }

    /**
     * When "preload_success" is not "0", the tips show the display text of each filter value,
     * joined by commas, plus the city value as it is, and the server time once one is known.
     * Otherwise the tips layout is hidden and the texts for empty values are filled in, without
     * the city.
     */
    public void showFilterTips(){
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")){
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)+"："+ EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text,R.array.rangel_data_value, rangel)+","+EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text,R.array.timel_data_value, timel)+","+EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text,R.array.statusl_data_value, statusl)+","+cityl);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, TextUtils.isEmpty(serverTime)?"":getString(R.string.earthquake_filter_tips_time)+"："+serverTime);
        }else{
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips)+"："+ EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text,R.array.rangel_data_value, "")+","+EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text,R.array.timel_data_value, "")+","+EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text,R.array.statusl_data_value, ""));
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog(){
        // The request code 3001 must match the check in onActivityResult below.
        activity.startActivityForResult(new Intent(activity,EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel)
                .putExtra("timel", timel)
                .putExtra("statusl", statusl)
                .putExtra("cityl", cityl)
                , 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four filters are replaced together, so a missing extra sets its field to null. The
        // tips are shown and the data reloaded with the new values.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            rangel = data.getStringExtra("rangel");
            timel = data.getStringExtra("timel");
            statusl = data.getStringExtra("statusl");
            cityl = data.getStringExtra("cityl");
            showFilterTips();
            onRefresh();
        }
    }

    /**
     * Binds one Earthquake to each row of earthquake_list_item_2, below the header added in
     * onViewCreated.
     */
    public class StatisticsAdapter extends CommonHeaderFooterAdapter<Earthquake> {

        public StatisticsAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item_2);
        }

        @Override
        public void convert(ViewHolder holder, final Earthquake t, int position) {
            // Color.parseColor needs a valid color string from getMagColor and throws
            // IllegalArgumentException otherwise.
            holder.setTextColor(R.id.earthquake_list_item_place, Color.parseColor(t.getMagColor()));

            // The first line shows the magnitude with one decimal, three spaces and the place; the
            // second line shows the depth text, three spaces and the time.
            holder.setTextFt(R.id.earthquake_list_item_place, new DecimalFormat("0.0").format(t.getMag()));
            holder.appendFt(R.id.earthquake_list_item_place,  "   " + EarthquakeUtils.getPlace(activity, t));
            holder.setTextFt(R.id.earthquake_list_item_depth, EarthquakeUtils.depthText(activity, t.getDepth()));
            holder.appendFt(R.id.earthquake_list_item_depth, "   "+t.getTime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the same detail screen with the same three extras as the header blocks
                    // use.
                    activity.startActivity(new Intent(activity,EarthquakeDetailActivity.class).putExtra("id", t.getId()).putExtra("fromid", t.getFromid()).putExtra("earthquake", GsonUtils.toJson(t)));
                }
            });

        }
    }

    @Override
    public void showTipsNoNetwork() {
        // With no rows loaded, a full-screen message is shown whose click restarts location; when
        // rows are already shown, only a toast appears, so the existing list stays visible.
        if(mAdapter.getList().size() <= 0){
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
}
