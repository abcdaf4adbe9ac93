/*
 * Shows earthquake statistics fetched from the server for the current filters and the user's
 * location: a header with three counts plus the largest and nearest quake, then a list of quakes.
 * Each fetch goes through onRefresh, which cancels any running request and sends the stored filter
 * values and coordinates; the result is rendered in onEventMainThread into both the header and the
 * adapter. The filter values live in four fields that are read at view creation, replaced by the
 * filter screen's result in onActivityResult, and shown in a tips line by showFilterTips. A stored
 * "preload_success" preference of "0" hides the filter action and the tips.
 */
package cn.drabevex.earthquake.map.gmap;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class GMapStatisticsFragment extends GMapBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private StatisticsAdapter mAdapter;
    /**
     * The subscription of the request in flight; onRefresh disposes it before starting a new one,
     * and onLocation2Get reads it to see whether a request is still running.
     */
    private Disposable disposable;
    /**
     * Only the part after the first space of the server's "serverTime" value, shown in the filter
     * tips line; stays null until a response carrying it arrives.
     */
    private String serverTime;
    private View headView;
    /**
     * The filter action view returned by the title bar, shown or hidden in onResume by the preload
     * preference.
     */
    private View riehgtAction;

    /**
     * Current filter values sent with every statistics request and passed to the filter screen;
     * EarthquakeUtils supplies the start values and onActivityResult replaces them.
     */
    private String rangel;
    private String timel;
    private String statusl;
    private String cityl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mRefreshLayout = ViewFindUtils.findView(view, R.id.refresh_layout);
        mRecyclerView = ViewFindUtils.findView(view, R.id.swipe_target);

        rangel = EarthquakeUtils.getRangelValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        mTitleBar.setTitle(R.string.tool_statistics);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        // Tapping the title bar reloads the data when ClickUtils.isFastClick reports true, and
        // otherwise scrolls the list back to the top.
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
        mAdapter = new StatisticsAdapter(activity);
        // The header view is added to the adapter, so the list scrolls it together with the items
        // instead of pinning it above them.
        mAdapter.setPageSize(10);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.statistics_head_layout, null);
        mAdapter.addHeaderView(headView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.INVISIBLE);

        mRefreshLayout.setRefreshEnabled(true);
        mRefreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is enabled; no load-more paging happens, and every response is
        // handed to the adapter as page 1.
        mRefreshLayout.setLoadEnabled(false);

        riehgtAction = mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View view) {
                showFilterDialog();
            }
        });
        ViewFindUtils.setVisible(view, R.id.home_weixinapp, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        showFilterTips();

        // A missing preference counts as "1", so the filter action is hidden only when the stored
        // value is exactly "0".
        String value = PreferencesUtils.get(activity, "preload_success", "1");
        if (!TextUtils.equals(value, "0")){
            riehgtAction.setVisibility(View.VISIBLE);
        }else {
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // The first data load happens here, through the same path as a manual refresh.
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 mapLocation) {
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 mapLocation) {
        // A new location triggers a reload only when no request is running, so a fix that arrives
        // during a fetch does not cancel it.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String msg, View.OnClickListener onClickListener) {
        super.onLocationError(msg, onClickListener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, msg);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    @Override
    public void onRefresh() {
        // Stops early once the host activity is destroyed, so no request starts for a screen that
        // can no longer show it.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (mLoadingLayout != null) {
            mLoadingLayout.hide();
        }
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
        // Any earlier request is disposed first, so at most one response can reach
        // onEventMainThread and an older answer cannot overwrite a newer one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The stored coordinates are turned into strings by concatenation; the server may answer
        // with its own lat/lng, which onEventMainThread keeps when the stored pair fails
        // LocationUtils2.checkLatLng.
        String lng = "" + LocationUtils2.getUserLng(activity);
        String lat = "" + LocationUtils2.getUserLat(activity);
        disposable = EarthquakeHttpClient.statistics(activity, "", rangel, timel, statusl, cityl, lat, lng)
                .observeToEasyList(Earthquake.class)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> event) throws Throwable {
                        onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // Errors are only logged; the refresh indicator and loading layout are
                        // left as they are here.
                        LogUtils.e(e, e.getMessage());
                    }
                });
    }

    public void onEventMainThread(final EasyListEvent<Earthquake> event, int page) {
        // Ignores responses that arrive after the fragment is detached, since activity resources
        // and views would then be unusable.
        if (!isAdded() || event == null)
            return;
        // The header is updated only when the response carries a JSON object in extra; the list
        // below is still handed to the adapter without one.
        if(event.extra instanceof JsonObject) {
            int count = GsonUtils.get((JsonObject) event.extra, "count", 0);
            String headEarthquaketimesText45 = activity.getString(R.string.statistics_head_earthquake_times);
            // The "%s" position in the template marks where the count starts in the formatted
            // text, e.g. a template "Total %s" gives start 6, and count 42 gets spans over
            // characters 6 to 8.
            int start3 = headEarthquaketimesText45.indexOf("%s");
            String text3 = String.format(headEarthquaketimesText45, ("" + count));
            Spanny spannable3 = new Spanny(text3);
            // The total count is drawn three times larger and in the action color; the two counts
            // that follow keep their normal size and get only the color.
            spannable3.setSpan(new RelativeSizeSpan(3.0f), start3, start3+("" + count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), start3, start3+("" + count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int count2 = GsonUtils.get((JsonObject) event.extra, "count2", 0);
            String headEarthquaketimesText = activity.getString(R.string.statistics_head_earthquake_times_45);
            int start = headEarthquaketimesText.indexOf("%s");
            String text = String.format(headEarthquaketimesText, ("" + count2));
            Spanny spannable = new Spanny(text);
            spannable.setSpan(new RelativeSizeSpan(1.0f), start, start+("" + count2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), start, start+("" + count2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int count3 = GsonUtils.get((JsonObject) event.extra, "count3", 0);
            String headEarthquaketimesText61 = activity.getString(R.string.statistics_head_earthquake_times_6);
            int start2 = headEarthquaketimesText61.indexOf("%s");
            String text2 = String.format(headEarthquaketimesText61, ("" + count3));
            Spanny spannable2 = new Spanny(text2);
            spannable2.setSpan(new RelativeSizeSpan(1.0f), start2, start2+("" + count3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), start2, start2+("" + count3).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The header count line is the total, a line break, then the second and third counts
            // separated by a comma.
            ViewFindUtils.setTextFt(headView, R.id.statistics_head_count, new Spanny().append(spannable3).append("\n").append(spannable).append(" ,  ").append(spannable2));

            // The largest and nearest quakes come as nested JSON objects; when one is absent its
            // header rows keep their previous content.
            final Earthquake largest = GsonUtils.fromJson(GsonUtils.getJsonObject((JsonObject) event.extra, "largest"), Earthquake.class);
            if (largest != null) {
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_place, new Spanny(new DecimalFormat("0.0").format(largest.getMag()), new ForegroundColorSpan(Color.parseColor(largest.getMagColor()))));
                ViewFindUtils.setTextColor(headView, R.id.statistics_head_largest_place, Color.parseColor(largest.getMagColor()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_place, new DecimalFormat("0.0").format(largest.getMag()));
                // The place text goes after the one-decimal magnitude, so 6.37 shows as "6.4"
                // followed by three spaces and the place, all in the magnitude's color.
                ViewFindUtils.appendFt(headView, R.id.statistics_head_largest_place, "   " + EarthquakeUtils.getPlace(activity, largest));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_depth, EarthquakeUtils.depthText(activity, largest.getDepth()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_largest_time, largest.getTime());
                // Tapping the largest quake opens its detail screen, passing its id, fromid and
                // the whole object as JSON.
                ViewFindUtils.setOnClickListener(headView, R.id.statistics_head_largest_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                                .putExtra("id", largest.getId())
                                .putExtra("fromid", largest.getFromid())
                                .putExtra("earthquake", GsonUtils.toJson(largest))
                        );
                    }
                });
            }

            final Earthquake nearest = GsonUtils.fromJson(GsonUtils.getJsonObject((JsonObject) event.extra, "nearest"), Earthquake.class);
            if (nearest != null) {
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_place, new Spanny(new DecimalFormat("0.0").format(nearest.getMag()), new ForegroundColorSpan(Color.parseColor(nearest.getMagColor()))));
                ViewFindUtils.setTextColor(headView, R.id.statistics_head_nearest_place, Color.parseColor(nearest.getMagColor()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_place, new DecimalFormat("0.0").format(nearest.getMag()));
                ViewFindUtils.appendFt(headView, R.id.statistics_head_nearest_place, "   " + EarthquakeUtils.getPlace(activity, nearest));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_depth, EarthquakeUtils.depthText(activity, nearest.getDepth()));
                ViewFindUtils.setTextFt(headView, R.id.statistics_head_nearest_time, nearest.getTime());
                // Opens the detail screen for the nearest quake with the same extras as the
                // largest one.
                ViewFindUtils.setOnClickListener(headView, R.id.statistics_head_nearest_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                                .putExtra("id", nearest.getId())
                                .putExtra("fromid", nearest.getFromid())
                                .putExtra("earthquake", GsonUtils.toJson(nearest))
                        );
                    }
                });
            }

            // The header stays INVISIBLE, still taking its space, while the total count is zero or
            // missing.
            headView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            serverTime = GsonUtils.get((JsonObject) event.extra, "serverTime", "");
            // Keeps only the second space-separated token, so a value with a date part and a time
            // part leaves just the time for the tips line.
            if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                serverTime = serverTime.split(" ")[1];
            }

            String lat = GsonUtils.get((JsonObject) event.extra, "lat", "0");
            String lng = GsonUtils.get((JsonObject) event.extra, "lng", "0");
            // Server coordinates are saved only when the stored pair fails
            // LocationUtils2.checkLatLng; they default to "0", and Double.parseDouble throws if
            // the server sends text that is not a number.
            if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }

            // Redrawn here so the tips line picks up the serverTime just received.
            showFilterTips();

        }

        // The adapter turns the code, message and list into list content and loading or refresh
        // states; its retry listener restarts location lookup.
        mAdapter.setPageItems(activity, mLoadingLayout, mRefreshLayout, mRecyclerView, event.code, event.message, event.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });
        // A successful response with no items replaces the list area with a no-result message
        // whose tap restarts location lookup.
        if(event.code == 0 && (mAdapter.getList().size()<=0)) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }
    }

    /**
     * The tips line lists the readable text for each filter value, found via the text and value
     * arrays, plus the city and the server time when one is known.
     */
    public void showFilterTips(){
        String value = PreferencesUtils.get(activity, "preload_success", "1");
        if (!TextUtils.equals(value, "0")){
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips,
                    getString(R.string.earthquake_filter_tips) + "："
                            + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel) + ","
                            + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel) + ","
                            + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl) + ","
                            + cityl
            );
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, TextUtils.isEmpty(serverTime) ? "" : getString(R.string.earthquake_filter_tips_time) + "：" + serverTime);
        }else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips,
                    getString(R.string.earthquake_filter_tips) + "："
                            + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") + ","
                            + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "") + ","
                            + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, "")
            );
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog() {
        // Request code 3001 is what onActivityResult checks to recognise the filter screen's
        // answer.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel)
                .putExtra("timel", timel)
                .putExtra("statusl", statusl)
                .putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data from the filter screen replaces the filters; a cancel
        // keeps the previous values and does not reload.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            // getStringExtra gives null for any key the result lacks, and that null is then stored
            // and sent with the next request.
            rangel = data.getStringExtra("rangel");
            timel = data.getStringExtra("timel");
            statusl = data.getStringExtra("statusl");
            cityl = data.getStringExtra("cityl");

            showFilterTips();

            // The tips are refreshed before the reload so the new filters show at once, even
            // before the response comes back.
            onRefresh();
        }
    }

    @Override
    public void showTipsNoNetwork(){
        // With nothing listed the whole area shows the no-network message with a retry; once items
        // are shown only a toast appears, so the current list stays visible.
        if(mAdapter.getList().size()<=0) {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });
        }else {
            ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
        }
    }

    /**
     * Binds each quake to a row showing its magnitude in its magnitude color, its place, and its
     * depth followed by its time.
     */
    public class StatisticsAdapter extends CommonHeaderFooterAdapter<Earthquake> {

        public StatisticsAdapter(final EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item_2);
        }

        @Override
        public void convert(ViewHolder holder, final Earthquake item, int position) {
            // Color.parseColor throws IllegalArgumentException if getMagColor returns a string it
            // cannot parse, and the row then fails to bind.
            holder.setTextColor(R.id.earthquake_list_item_place, Color.parseColor(item.getMagColor()));
            holder.setTextFt(R.id.earthquake_list_item_place, new DecimalFormat("0.0").format(item.getMag()));
            holder.appendFt(R.id.earthquake_list_item_place, "   " + EarthquakeUtils.getPlace(activity, item));
            holder.setTextFt(R.id.earthquake_list_item_depth, EarthquakeUtils.depthText(activity, item.getDepth()));
            holder.appendFt(R.id.earthquake_list_item_depth, "   " + item.getTime());

            // Each row opens the same detail screen as the header entries, with the quake's id,
            // fromid and JSON.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                            .putExtra("id", item.getId())
                            .putExtra("fromid", item.getFromid())
                            .putExtra("earthquake", GsonUtils.toJson(item))
                    );
                }
            });
        }
    }
}
