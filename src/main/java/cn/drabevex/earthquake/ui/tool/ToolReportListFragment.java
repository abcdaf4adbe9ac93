/*
 * Shows a paged, pull-to-refresh list of earthquake reports loaded from "/api/earthquake/" plus
 * the action argument, optionally narrowed to one earthquake picked on a filter screen. Startup in
 * onViewCreated starts a location lookup on a MapView built in code, and onLocationReady then
 * calls onRefresh, which posts page 1; scrolling to the end calls loadNextPage for the following
 * page. Both requests send the current or last-known coordinates and the filter's fromid, and both
 * route results through showReports into ToolReportListAdapter. They share requestDisposable, each
 * disposing the previous request before starting, so an older response cannot land after a newer
 * request began. The adapter picks one of four row layouts by image count and fills them all
 * through one convert method.
 */
package cn.drabevex.earthquake.ui.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.BaseMapFragment;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeChooseActivity;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.util.LocationHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.entity.list.EasyListResult;
import com.dalviria.easyandroid.helper.ClickHelper;
import com.dalviria.easyandroid.helper.ToastHelper;
import com.dalviria.easyandroid.helper.activity.ActivityStateHelper;
import com.dalviria.easyandroid.helper.image.ImageHelper;
import com.dalviria.easyandroid.helper.json.JsonHelper;
import com.dalviria.easyandroid.helper.time.TimeFormatHelper;
import com.dalviria.easyandroid.helper.time.TimeZoneHelper;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.imageselector.ImageDetailListActivity;
import com.dalviria.easyandroid.util.res.ResourceHelper;
import com.dalviria.easyandroid.view.flowlayout.FlowLayout;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ToolReportListFragment extends BaseMapFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Request code for the earthquake filter screen; onActivityResult matches it to apply or clear
     * the filter.
     */
    public static final int REQUEST_CODE_FILTER = 2001;
    private TitleBar titleBar;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ToolReportListAdapter adapter;
    /**
     * Handle of the in-flight list request; onRefresh and loadNextPage dispose it before starting
     * a new one so a late response from an older request cannot overwrite newer rows.
     */
    private Disposable requestDisposable;
    /**
     * Built in code rather than found in the layout; its map is handed to LocationHelper for
     * locating and is read for the device position when building request params.
     */
    private MapView mapView2;
    /**
     * Endpoint suffix read from the arguments; it also decides the title and whether the add entry
     * is shown.
     */
    private String action;
    /**
     * Filter earthquake; null means no filter, which sends an empty fromid and hides the filter
     * tips.
     */
    private Earthquake earthquake;

    public ToolReportListFragment(){
        // Default endpoint suffix; onViewCreated reads "action" back from the arguments, so a
        // caller that stores another value there before the view is created switches the endpoint
        // and title.
        putArgument("action", "earthquakeReportList");
    }

    /**
     * Hands one server page, with its code and message, to the adapter's setPageData together with
     * the views it updates; skipped when the fragment is no longer added or the result is null,
     * since the views may be gone.
     */
    public void showReports(EasyListResult<ToolReport> list, int page) {
        if(!isAdded() || list == null) {
            return;
        }
        // The retry listener clears errorDialogShown and restarts locating instead of calling
        // onRefresh directly, so a retry also picks up a fresh position; onLocationReady then
        // triggers the reload.
        adapter.setPageData(activity, loadingLayout, refreshLayout, recyclerView, list.code, list.message, list.data, page, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                errorDialogShown = false;
                if(mapView2 != null) {
                    LocationHelper.startLocation(activity, mapView2.getMap(), ToolReportListFragment.this);
                }
            }
        });
        // A successful response (code 0) that still leaves the adapter with no rows replaces the
        // list with a no-result message carrying the same retry behaviour.
        if (list.code == 0 && adapter.getDatas().size() <= 0) {
            loadingLayout.showMessage(getString(R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialogShown = false;
                    if(mapView2 != null) {
                        LocationHelper.startLocation(activity, mapView2.getMap(), ToolReportListFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public void loadNextPage() {
        if (ActivityStateHelper.isUnavailable(activity)) {
            return;
        }

        // Cancelling a pending request here also drops a refresh still waiting for its page 1
        // result.
        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        String lng;
        String lat;
        // Uses the map's own fix only when it exists and neither coordinate is exactly 0, treating
        // 0 as not yet located; otherwise falls back to LocationHelper's last stored coordinates.
        if(mapView2 != null && mapView2.getMap().getMyLocation() != null && mapView2.getMap().getMyLocation().getLatitude() != 0 && mapView2.getMap().getMyLocation().getLongitude() != 0) {
            lng = "" + mapView2.getMap().getMyLocation().getLongitude();
            lat = "" + mapView2.getMap().getMyLocation().getLatitude();
        }else {
            lng = "" + LocationHelper.getLastLongitude(activity);
            lat = "" + LocationHelper.getLastLatitude(activity);
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        // Without a filter, fromid is sent as an empty string, giving the unfiltered list.
        params.put("fromid", earthquake == null ? "" : earthquake.getFromid());
        params.put("utc", TimeZoneHelper.getUtc() + "");
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        params.put("count", "" + adapter.getPageSize());
        params.put("page", "" + (adapter.getPage() + 1));
        requestDisposable = EasyHttp.post(activity).url("/api/earthquake/" + action).params(params).encrypt(false).cacheTime(0).observeToEasyList(ToolReport.class)
                .subscribe(new Consumer<EasyListResult<ToolReport>>() {
                    @Override
                    public void accept(EasyListResult<ToolReport> list) throws Throwable {
                        // adapter.getPage() is read again when the response arrives, not when the
                        // request was built.
                        showReports(list, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {}
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_FILTER && resultCode == Activity.RESULT_OK && data != null) {
            earthquake = JsonHelper.fromJson(data.getStringExtra("earthquake"), Earthquake.class);
            // If the parsed earthquake is null, the filter field is null but no reload runs, so
            // the list on screen stays as it was.
            if(earthquake != null) {
                onRefresh();
            }
        }
        if(requestCode == REQUEST_CODE_FILTER && resultCode == Activity.RESULT_CANCELED) {
            earthquake = null;
            onRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_list_fragment, container, false);
    }

    @Override
    public void onRefresh() {
        if(ActivityStateHelper.isUnavailable(activity)) {
            return;
        }

        if(earthquake != null) {
            // Tips read magnitude, place and time separated by three spaces; a magnitude of 5.63
            // shows as 5.6 under the 0.0 pattern.
            ViewBinder.setVisible(rootView, R.id.tool_report_list_filter_tips, true);
            ViewBinder.replaceText(rootView, R.id.tool_report_list_filter_tips, new DecimalFormat("0.0").format(earthquake.getMag()));
            ViewBinder.appendText(rootView, R.id.tool_report_list_filter_tips, "   " + LocationHelper.getPlaceText(activity, earthquake));
            ViewBinder.appendText(rootView, R.id.tool_report_list_filter_tips, "   " + earthquake.getTime());
        }else {
            // Hidden and emptied so a cleared filter leaves no stale text behind.
            ViewBinder.setVisible(rootView, R.id.tool_report_list_filter_tips, false);
            ViewBinder.setText(rootView, R.id.tool_report_list_filter_tips, "");
        }

        // Turns the spinner on for refreshes started in code, such as after a filter change, a
        // location fix or a title double tap, which do not come from a pull gesture.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        if(requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        String lng;
        String lat;
        if(mapView2 != null && mapView2.getMap().getMyLocation() != null && mapView2.getMap().getMyLocation().getLatitude() != 0 && mapView2.getMap().getMyLocation().getLongitude() != 0) {
            lng = "" + mapView2.getMap().getMyLocation().getLongitude();
            lat = "" + mapView2.getMap().getMyLocation().getLatitude();
        }else {
            lng = "" + LocationHelper.getLastLongitude(activity);
            lat = "" + LocationHelper.getLastLatitude(activity);
        }

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("fromid", earthquake == null ? "" : earthquake.getFromid());
        params.put("utc", TimeZoneHelper.getUtc() + "");
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        params.put("count", "" + adapter.getPageSize());
        // Always page 1, and showReports is told the same page number.
        params.put("page", "1");
        requestDisposable = EasyHttp.post(activity).url("/api/earthquake/" + action).params(params).encrypt(false).cacheTime(0).observeToEasyList(ToolReport.class)
                .subscribe(new Consumer<EasyListResult<ToolReport>>() {
                    @Override
                    public void accept(EasyListResult<ToolReport> list) throws Throwable {
                        showReports(list, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {}
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read without a null check; the constructor stores "action" through
        // putArgument.
        action = getArguments().getString("action");
        String earthquakeJson = getArguments().getString("earthquake");
        // An absent or empty earthquake argument leaves the filter null.
        if(!TextUtils.isEmpty(earthquakeJson)) {
            earthquake = JsonHelper.fromJson(earthquakeJson, Earthquake.class);
        }

        titleBar = ViewBinder.findView(view, R.id.titlebar);
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);

        if(TextUtils.equals(action, "earthquakeReportUserList")) {
            titleBar.setTitle(R.string.tool_report_user_list);
        }else {
            titleBar.setTitle(R.string.tool_report_list);
        }

        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A double tap reloads the list; a single tap scrolls back to the top.
                if(ClickHelper.isDoubleClick()) {
                    onRefresh();
                }else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        titleBar.addRightAction(new TitleBar.ImageAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View v) {
                // Started from the host activity with REQUEST_CODE_FILTER; the result is matched
                // in onActivityResult.
                activity.startActivityForResult(new Intent(activity, EarthquakeChooseActivity.class), REQUEST_CODE_FILTER);
            }
        });

        ViewBinder.setOnClickListener(view, R.id.tool_report_list_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current filter earthquake as JSON, or an empty string when none is
                // set.
                activity.startActivity(new Intent(activity, ToolReportActivity.class).putExtra("earthquake", earthquake == null ? "" : JsonHelper.toJson(earthquake)));
            }
        });

        ViewBinder.setOnClickListener(view, R.id.tool_report_list_history, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ToolReportUserListActivity.class));
            }
        });

        // In the earthquakeReportUserList mode the add entry is hidden.
        if(TextUtils.equals(action, "earthquakeReportUserList")) {
            ViewBinder.setVisible(view, R.id.tool_report_list_add_layout, false);
        }

        adapter = new ToolReportListAdapter(activity);
        // Page size 20 is sent as count in every request.
        adapter.setPageSize(20);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is tied to the RecyclerView's scrolling and calls loadNextPage.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);

        // The MapView gets onCreate with the saved state before its map is used for locating.
        mapView2 = new MapView(getContext());
        mapView2.onCreate(savedInstanceState);
        AMap aMap = mapView2.getMap();
        // Reset before each locating attempt, as every retry listener in this class also does.
        errorDialogShown = false;
        LocationHelper.startLocation(activity, aMap, this);
    }

    @Override
    public void onLocationReady(Inner_3dMap_location location) {
        super.onLocationReady(location);
        onRefresh();
    }

    @Override
    public void showNoNetworkTip() {
        if(adapter.getDatas().size() <= 0) {
            loadingLayout.showMessage(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialogShown = false;
                    if(mapView2 != null) {
                        LocationHelper.startLocation(activity, mapView2.getMap(), ToolReportListFragment.this);
                    }
                }
            });
        }else {
            ToastHelper.show(activity, R.string.tips_no_network);
        }
    }

    /**
     * Row adapter with four view types chosen by image count, all bound by the shared convert
     * method below.
     */
    public static class ToolReportListAdapter extends MultiItemTypeAdapter<ToolReport> {
        public ToolReportListAdapter(EasyActivity easyActivity) {
            super(easyActivity, new ArrayList<>());
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_0;
                }

                @Override
                public boolean isForViewType(ToolReport data, int position) {
                    // Matches reports with no image list or an empty one.
                    return data.getImages() == null || data.getImages().size() == 0 || (data.getImages().size() / 3) < 0;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport data, int position) {
                    ToolReportListAdapter.this.convert(holder, data, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_1;
                }

                @Override
                public boolean isForViewType(ToolReport data, int position) {
                    // Integer division by 3 gives 0 for one or two images, so this matches 1 or 2
                    // images.
                    return data.getImages() != null && data.getImages().size() > 0 && (data.getImages().size() / 3) <= 0;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport data, int position) {
                    ToolReportListAdapter.this.convert(holder, data, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_2;
                }

                @Override
                public boolean isForViewType(ToolReport data, int position) {
                    // Matches 3 to 5 images, since size / 3 is 1 there; for 4 images, 4 / 3 = 1.
                    return data.getImages() != null && data.getImages().size() > 0 && (data.getImages().size() / 3) == 1;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport data, int position) {
                    ToolReportListAdapter.this.convert(holder, data, position);
                }
            });
            addItemViewDelegate(new ItemViewDelegate<ToolReport>() {
                @Override
                public int getItemViewLayoutId() {
                    return R.layout.tool_report_list_item_3;
                }

                @Override
                public boolean isForViewType(ToolReport data, int position) {
                    // Matches 6 or more images; 7 images gives 7 / 3 = 2.
                    return data.getImages() != null && data.getImages().size() > 0 && (data.getImages().size() / 3) >= 2;
                }

                @Override
                public void convert(ViewHolder holder, ToolReport data, int position) {
                    ToolReportListAdapter.this.convert(holder, data, position);
                }
            });
        }

        /**
         * Binds a report to any of the four layouts; views are looked up by id, and the image
         * block is skipped when the layout has no image children.
         */
        public void convert(ViewHolder holder, ToolReport report, int i) {
            // getMagColor must be a colour string that Color.parseColor accepts, such as #FF0000,
            // or parsing throws.
            holder.setTextColor(R.id.tool_report_list_item_place, Color.parseColor(report.getMagColor()));
            holder.setText(R.id.tool_report_list_item_place, new DecimalFormat("0.0").format(report.getMag()));
            holder.appendText(R.id.tool_report_list_item_place, "   " + LocationHelper.getPlaceText(activity, report));

            holder.setText(R.id.tool_report_list_item_depth, LocationHelper.formatDepth(activity, report.getDepth()));
            holder.appendText(R.id.tool_report_list_item_depth, "   " + report.getTime());

            // The tag string names both a drawable and a string resource; if no drawable of that
            // name exists (id 0), the danger icon and text are used.
            int tagRes = ResourceHelper.getDrawableId(activity, report.getTag());
            if(tagRes > 0) {
                holder.setImageResource(R.id.tool_report_list_item_tag_img, tagRes);
                holder.setTextResource(R.id.tool_report_list_item_tag, ResourceHelper.getStringId(activity, report.getTag()));
            }else {
                holder.setImageResource(R.id.tool_report_list_item_tag_img, R.drawable.tool_report_danger);
                holder.setTextResource(R.id.tool_report_list_item_tag, R.string.tool_report_danger);
            }

            holder.setText(R.id.tool_report_list_item_name, report.getNickName());
            holder.setText(R.id.tool_report_list_item_content, report.getContent());
            holder.setText(R.id.tool_report_list_item_time, report.getCreateAt() + "   " + TimeFormatHelper.formatRelative(activity, report.getCreateAt()));
            // State 1 adds nothing; any other state appends the state_0 label after three spaces.
            holder.appendText(R.id.tool_report_list_item_tag, report.getState() == 1 ? "" : "   " + activity.getString(R.string.tool_report_user_list_state_0));

            FlowLayout imageLayout = holder.getView(R.id.tool_report_list_item_image_layout);
            // Rows are recycled, so every child first gets its index as tag and loses its old
            // image before the new images are loaded.
            if(imageLayout != null && imageLayout.getChildCount() > 0) {
                for(int j = 0; j <  imageLayout.getChildCount(); j ++) {
                    ImageView imageView = (ImageView) imageLayout.getChildAt(j);
                    imageView.setTag("" + j);
                    imageView.setImageDrawable(null);
                }

                // Child j shows image j, so the layout needs at least as many children as the
                // report has images.
                for(int j = 0; report.getImages() != null && j < report.getImages().size(); j ++) {
                    ImageView imageView = (ImageView) imageLayout.getChildAt(j);
                    ImageHelper.with(activity).load(report.getImages().get(j)).into(imageView);

                    // The click reads the index back from the tag and opens the full image list at
                    // that position; tapping the second image sends index 1.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, ImageDetailListActivity.class)
                                    .putExtra("index", Integer.parseInt(v.getTag().toString()))
                                    .putExtra("list", JsonHelper.toJson(report.getImages())));
                        }
                    });
                }
            }

            // Tapping the row opens the earthquake detail with the report's id and fromid.
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", report.getId()).putExtra("fromid", report.getFromid()));
                }
            });
        }
    }

}
