/*
 * Shows an earthquake statistics screen: a header with three event counts and the largest and
 * nearest event, each on a small static map, above a list from the same response. An off-screen
 * MapView acts only as a location source; its location callback starts the first request so the
 * query can carry coordinates. The same callback saves the address and then runs a prompt chain
 * (permission, location services, network) guarded by one flag, so at most one prompt appears per
 * location cycle. Retry buttons, resume and a granted permission all restart location instead of
 * refreshing directly, and the next fix refreshes the data.
 */
package cn.drabevex.earthquake.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import cn.drabevex.earthquake.util.EarthquakeFilterDialogFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewBind;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.http.model.EasyList;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.device.ActivityUtils;
import com.dalviria.easyandroid.util.device.LocationUtils;
import com.dalviria.easyandroid.util.json.GsonUtils;
import com.dalviria.easyandroid.util.text.SpannableText;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.squareview.SquareRelativeLayout;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Statistics tab that shows an earthquake summary header (counts, largest and nearest event) above
 * a list. It refreshes once the first location result arrives and prompts in turn for
 * permission, location services and network.
 */
public class StatisticsFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, AMap.OnMyLocationChangeListener {
    /**
     * Request code passed to EasyPermission when asking for fine location in
     * requestLocationPermission.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;

    private TitleBar titleBar;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * List adapter; its list size decides whether errors replace the whole screen or only show a
     * toast.
     */
    private StatisticsAdapter adapter;
    /**
     * Handle of the in-flight statistics request, disposed before a new one starts so an older
     * response cannot overwrite a newer one.
     */
    private Disposable requestDisposable;

    /**
     * Map created in code and never added to a layout in this class; it supplies getMyLocation for
     * requests and drives onMyLocationChange.
     */
    private MapView mapView;
    /**
     * Preview maps placed in the header; they are released in onDestroyView together with the
     * header they sit in.
     */
    private MapView largestMapView;
    private MapView nearestMapView;
    private View headView;
    /**
     * Helpers that draw one earthquake each on the largest and nearest preview maps.
     */
    private EarthquakeMapHelper largestMapHelper;
    private EarthquakeMapHelper nearestMapHelper;

    /**
     * Current region and scope filter values sent with each request; the Text fields hold their
     * display labels.
     */
    private String filterRegion;
    private String filterScope;
    private String filterRegionText;
    private String filterScopeText;

    /**
     * Time part of the server time from the last response; empty until the first response, which
     * hides the time tip.
     */
    private String serverTime;
    /**
     * Set on the first location result so that only that result triggers onRefresh; later fixes
     * only update the saved location. Retry clicks clear it so the next result refreshes again.
     */
    private boolean locationRequested = false;
    /**
     * Set once any prompt is shown in a location cycle, so the three checks in onMyLocationChange
     * show at most one. Cleared when location restarts from resume, a retry click or a granted
     * permission.
     */
    private boolean locationPromptShown = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Only the location map is released here; the header maps are released earlier in
        // onDestroyView.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (largestMapView != null) {
            largestMapView.onDestroy();
        }
        if (nearestMapView != null) {
            nearestMapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Turning my-location off stops location callbacks while the fragment is paused.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location restarts only when the fragment is the visible tab, so a hidden tab does not
        // trigger prompts or refreshes.
        if (mapView != null && getUserVisibleHint()) {
            mapView.onResume();
            locationPromptShown = false;
            EarthquakeUtils.startLocation(activity, mapView.getMap(), this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = ViewBind.findView(view, R.id.titlebar);
        loadingLayout = ViewBind.findView(view, R.id.loading_layout);
        refreshLayout = ViewBind.findView(view, R.id.refresh_layout);
        recyclerView = ViewBind.findView(view, R.id.swipe_target);

        // Filters start from the values EarthquakeUtils returns and change later only through the
        // filter dialog.
        filterRegion = EarthquakeUtils.getFilterRegion(activity);
        filterScope = EarthquakeUtils.getFilterScope(activity);

        titleBar.setTitle(R.string.main_radio_item_2);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A double click on the title bar reloads; a single click scrolls the list back to
                // the top.
                if (ClickUtils.isDoubleClick()) {
                    onRefresh();
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View v) {
                showFilterDialog();
            }
        });

        // recyclerView
        adapter = new StatisticsAdapter(activity);
        // Loading more is disabled below, so only the first page from the single request is shown.
        adapter.setPageSize(10);
        headView = LayoutInflater.from(getContext()).inflate(R.layout.statistics_head_layout, null);
        // The summary header is the adapter's header row, so it scrolls with the list and is
        // filled in onDataLoaded.
        adapter.addHeaderView(headView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // The list stays hidden until the first load result is handed to the adapter.
        recyclerView.setVisibility(View.INVISIBLE);

        // refresh
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoadEnabled(false);

        // Called before any response arrives, so the time tip is empty at first.
        updateFilterTips();

        mapView = new MapView(getContext());
        // The saved state is passed on so the map can restore its own state.
        mapView.onCreate(savedInstanceState);

        MapView largest_map_view = new MapView(getContext());
        largestMapView = largest_map_view;
        largest_map_view.onCreate(savedInstanceState);
        // The preview maps turn off location, zoom and scroll so they act as static pictures
        // inside the scrolling list and do not take its gestures.
        largest_map_view.getMap().setMyLocationEnabled(false);
        largest_map_view.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        largest_map_view.getMap().getUiSettings().setZoomControlsEnabled(false);
        largest_map_view.getMap().getUiSettings().setZoomGesturesEnabled(false);
        largest_map_view.getMap().getUiSettings().setScrollGesturesEnabled(false);
        largestMapHelper = new EarthquakeMapHelper(largest_map_view.getMap());
        ((SquareRelativeLayout) ViewBind.findView(headView, R.id.statistics_head_largest_map_layout)).addView(largest_map_view);

        MapView nearest_map_view = new MapView(getContext());
        nearestMapView = nearest_map_view;
        nearest_map_view.onCreate(savedInstanceState);
        nearest_map_view.getMap().setMyLocationEnabled(false);
        nearest_map_view.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        nearest_map_view.getMap().getUiSettings().setZoomControlsEnabled(false);
        nearest_map_view.getMap().getUiSettings().setZoomGesturesEnabled(false);
        nearest_map_view.getMap().getUiSettings().setScrollGesturesEnabled(false);
        nearestMapHelper = new EarthquakeMapHelper(nearest_map_view.getMap());
        ((SquareRelativeLayout) ViewBind.findView(headView, R.id.statistics_head_nearest_map_layout)).addView(nearest_map_view);

        // Cleared so the first location result of this view may show a prompt.
        locationPromptShown = false;
        // The first refresh is not called directly here. It happens in onMyLocationChange after
        // the first location result, so the request carries coordinates when possible.
        EarthquakeUtils.startLocation(activity, mapView.getMap(), this);
    }

    /**
     * Reloads statistics with the current filters and, when known, the current position. Results
     * go to onDataLoaded with action 1, and failures show a no-network message.
     */
    @Override
    public void onRefresh() {
        // Callbacks can arrive after the activity is gone; nothing is touched then.
        if (!ActivityUtils.isDestroyed(activity)) {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(true);
            }
            if (requestDisposable != null && !requestDisposable.isDisposed()) {
                requestDisposable.dispose();
            }

            String longitude = "";
            String latitude = "";
            // A position with a latitude or longitude of exactly 0 counts as no fix. For example,
            // longitude 116.4 with latitude 0 sends both as empty strings, and the server gets no
            // coordinates.
            if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
                longitude = "" + mapView.getMap().getMyLocation().getLongitude();
                latitude = "" + mapView.getMap().getMyLocation().getLatitude();
            }
            // The first argument is always empty here; the result is parsed into an EasyList of
            // Earthquake items.
            requestDisposable = EarthquakeListApi.requestStatistics(activity, "", filterRegion, filterScope, longitude, latitude).observeToEasyList(Earthquake.class).subscribe(new Consumer<EasyList<Earthquake>>() {
                @Override
                public void accept(EasyList<Earthquake> easyList) throws Throwable {
                    onDataLoaded(easyList, 1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // The fragment may be detached when the error arrives, so views and getString
                    // are used only while added.
                    if (isAdded()) {
                        refreshLayout.setRefreshing(false);
                        // With nothing on screen the error fills the loading layout with a retry
                        // that calls onRefresh again; with items present, a toast keeps the old
                        // data visible.
                        if (adapter.getList().size() <= 0) {
                            loadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onRefresh();
                                }
                            });
                        } else {
                            ToastUtils.show(activity, R.string.tips_no_network);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the header from the response's extra JSON object, then passes code, message and items
     * to the adapter. The adapter's own retry and the empty-result retry both restart location
     * instead of calling onRefresh. It does nothing if the fragment is detached or the list is
     * null.
     */
    public void onDataLoaded(EasyList<Earthquake> easyList, int action) {
        if (isAdded() && easyList != null) {
            // Header data is read only when extra is a JsonObject. Missing counts read as 0 and
            // missing serverTime as empty.
            if (easyList.extra instanceof JsonObject) {
                int count = GsonUtils.getInt(((JsonObject) easyList.extra), "count", 0);
                String text = activity.getString(R.string.statistics_head_earthquake_times);
                // The string must contain "%s" and no earlier format specifier, since the span
                // starts at that index in the formatted text. For example, "%s" at index 3 and
                // count 128 colour and enlarge characters 3 to 6, exactly the digits.
                int textIndex = text.indexOf("%s");
                SpannableStringBuilder items = new SpannableText(String.format(text, count + ""));
                // The total count is drawn at three times the size; the two lines below use 1.5
                // times.
                items.setSpan(new RelativeSizeSpan(3.0f), textIndex, textIndex + ("" + count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                items.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), textIndex, textIndex + ("" + count).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int count2 = GsonUtils.getInt((JsonObject) easyList.extra, "count2", 0);
                text = activity.getString(R.string.statistics_head_earthquake_times_45);
                textIndex = text.indexOf("%s");
                SpannableStringBuilder items2 = new SpannableText(String.format(text, count2 + ""));
                items2.setSpan(new RelativeSizeSpan(1.5f), textIndex, textIndex + ("" + count2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                items2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), textIndex, textIndex + ("" + count2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                int count3 = GsonUtils.getInt((JsonObject) easyList.extra, "count3", 0);
                text = activity.getString(R.string.statistics_head_earthquake_times_6);
                textIndex = text.indexOf("%s");
                SpannableStringBuilder items3 = new SpannableText(String.format(text, count3 + ""));
                items3.setSpan(new RelativeSizeSpan(1.5f), textIndex, textIndex + ("" + count3).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                items3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), textIndex, textIndex + ("" + count3).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The three lines are joined with newlines into a single text view.
                ViewBind.setText(headView, R.id.statistics_head_count, new SpannableText().append(items).append("\n").append(items2).append("\n").append(items3));

                // The header rows for largest and nearest change only when their object parses to
                // an Earthquake; otherwise they keep their previous content.
                Earthquake largest = GsonUtils.fromJson(GsonUtils.getJsonObject(((JsonObject) easyList.extra), "largest"), Earthquake.class);
                if (largest != null) {
                    ViewBind.setText(headView, R.id.statistics_head_largest_place, new SpannableText(new DecimalFormat("0.0").format(largest.getMag()), new ForegroundColorSpan(Color.parseColor(largest.getMagColor()))));
                    // getMagColor must give a string Color.parseColor accepts, or this call
                    // throws.
                    ViewBind.setBackgroundColor(headView, R.id.statistics_head_largest_place, Color.parseColor(largest.getMagColor()));
                    ViewBind.setText(headView, R.id.statistics_head_largest_place, new DecimalFormat("0.0").format(largest.getMag()));
                    ViewBind.appendText(headView, R.id.statistics_head_largest_place, "   " + EarthquakeUtils.getPlaceText(activity, largest));
                    ViewBind.setText(headView, R.id.statistics_head_largest_depth, EarthquakeUtils.getDepthText(activity, largest.getDepth()));
                    ViewBind.appendText(headView, R.id.statistics_head_largest_depth, "   " + largest.getTime());
                    // Redraws the largest preview map with this one event.
                    showEarthquakeOnMap(largestMapHelper, largest);
                }

                Earthquake nearest = GsonUtils.fromJson(GsonUtils.getJsonObject(((JsonObject) easyList.extra), "nearest"), Earthquake.class);
                if (nearest != null) {
                    ViewBind.setText(headView, R.id.statistics_head_nearest_place, new SpannableText(new DecimalFormat("0.0").format(nearest.getMag()), new ForegroundColorSpan(Color.parseColor(nearest.getMagColor()))));
                    ViewBind.setBackgroundColor(headView, R.id.statistics_head_nearest_place, Color.parseColor(nearest.getMagColor()));
                    ViewBind.setText(headView, R.id.statistics_head_nearest_place, new DecimalFormat("0.0").format(nearest.getMag()));
                    ViewBind.appendText(headView, R.id.statistics_head_nearest_place, "   " + EarthquakeUtils.getPlaceText(activity, nearest));
                    ViewBind.setText(headView, R.id.statistics_head_nearest_depth, EarthquakeUtils.getDepthText(activity, nearest.getDepth()));
                    // Unlike the largest row, the nearest row puts its time on a new line.
                    ViewBind.appendText(headView, R.id.statistics_head_nearest_depth, "\n" + nearest.getTime());
                    showEarthquakeOnMap(nearestMapHelper, nearest);
                }

                // A zero total count hides the header but keeps its space, since INVISIBLE still
                // takes up layout room.
                headView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);

                serverTime = GsonUtils.getString(((JsonObject) easyList.extra), "serverTime", "");
                // Only text after the first space is kept; for example "a b" becomes "b", and a
                // value without a space stays whole.
                if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                    serverTime = serverTime.split(" ")[1];
                }
                updateFilterTips();
            }

            // The retry click restarts location rather than calling onRefresh. It clears
            // locationRequested, so the refresh then follows from the next location result.
            adapter.onLoadResult(activity, loadingLayout, refreshLayout, recyclerView, easyList.code, easyList.message, easyList.data, action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationRequested = false;
                    locationPromptShown = false;
                    EarthquakeUtils.startLocation(activity, mapView.getMap(), StatisticsFragment.this);
                }
            });
            // A success code with no items shows a no-result text with the same
            // location-restarting retry.
            if (easyList.code == 0 && adapter.getList().size() <= 0) {
                loadingLayout.showText(getString(R.string.tips_no_result), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        locationRequested = false;
                        locationPromptShown = false;
                        EarthquakeUtils.startLocation(activity, mapView.getMap(), StatisticsFragment.this);
                    }
                });
            }
        }
    }

    @SuppressLint("InflateParams")
    public void showFilterDialog() {
        // Opens the filter dialog preset to the current filters. On confirm the new values replace
        // the fields, the tips update and the data reloads; cancel does nothing.
        new EarthquakeFilterDialogFragment().setRegion(filterRegion).setScope(filterScope).setOnConfirmListener(new EarthquakeFilterDialogFragment.OnFilterListener() {
            @Override
            public void onFilter(EarthquakeFilterDialogFragment dialog, String region, String regionText, String scope) {
                filterRegion = region;
                filterScope = scope;
                updateFilterTips();
                onRefresh();
            }
        }).setOnCancelListener(new EarthquakeFilterDialogFragment.OnFilterListener() {
            @Override
            public void onFilter(EarthquakeFilterDialogFragment dialog, String region, String regionText, String scope) {
            }
        }).show(activity);
    }

    /**
     * Builds the filter tip as label, full-width colon, region text, comma, scope text. The time
     * tip is empty while serverTime is empty.
     */
    public void updateFilterTips() {
        filterRegionText = EarthquakeUtils.getFilterRegionText(activity, filterRegion);
        filterScopeText = EarthquakeUtils.getFilterScopeText(activity, filterScope);
        ViewBind.setText(rootView, R.id.home_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + filterRegionText + "," + filterScopeText);
        ViewBind.setText(rootView, R.id.home_filter_tips_time, TextUtils.isEmpty(serverTime) ? "" : getString(R.string.earthquake_filter_tips_time) + "：" + serverTime);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onMyLocationChange(Location location) {
        // Only Inner_3dMap_location results are handled; any other Location is ignored, including
        // for the first refresh.
        if (location instanceof Inner_3dMap_location) {
            Inner_3dMap_location inner_3dMap_location = (Inner_3dMap_location) location;
            // The refresh runs whatever the error code is, so a failed fix still loads data;
            // onRefresh then finds no usable position and sends none.
            if (!locationRequested) {
                locationRequested = true;
                onRefresh();
            }
            // Address data is saved only for error code 0. A fix with a district is saved at once;
            // otherwise reverse geocoding fills it in first.
            if (inner_3dMap_location.getErrorCode() == 0) {
                if (!TextUtils.isEmpty(inner_3dMap_location.getDistrict())) {
                    EarthquakeUtils.saveLocation(activity, inner_3dMap_location);
                    EarthquakeUtils.saveLatitude(activity, inner_3dMap_location.getLatitude());
                    EarthquakeUtils.saveLongitude(activity, inner_3dMap_location.getLongitude());
                } else {
                    // no district in the fix: resolve the address by reverse geocoding
                    GeocodeSearch geocodeSearch = new GeocodeSearch(activity);
                    // The listener writes the geocoded address into the same location object
                    // captured here, then saves it as a good fix would be saved.
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            // Only result code 1000 with a non-empty district is used; other
                            // results leave nothing saved.
                            if (rCode == 1000) {
                                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                                    inner_3dMap_location.setCountry(regeocodeAddress.getCountry());
                                    inner_3dMap_location.setCity(regeocodeAddress.getCity());
                                    inner_3dMap_location.setCityCode(regeocodeAddress.getCityCode());
                                    inner_3dMap_location.setDistrict(regeocodeAddress.getDistrict());
                                    // An empty street is stored when the address has no street
                                    // number.
                                    inner_3dMap_location.setStreet(regeocodeAddress.getStreetNumber() != null ? regeocodeAddress.getStreetNumber().getStreet() : "");
                                    inner_3dMap_location.setAddress(regeocodeAddress.getFormatAddress());
                                    inner_3dMap_location.setAdCode(regeocodeAddress.getAdCode());
                                    EarthquakeUtils.saveLocation(activity, inner_3dMap_location);
                                    EarthquakeUtils.saveLatitude(activity, inner_3dMap_location.getLatitude());
                                    EarthquakeUtils.saveLongitude(activity, inner_3dMap_location.getLongitude());
                                }
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                        }
                    });
                    // Asks for the address near the fix within a 10000 radius, giving "autonavi"
                    // as the coordinate type; the answer arrives in onRegeocodeSearched.
                    geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(inner_3dMap_location.getLatitude(), inner_3dMap_location.getLongitude()), 10000f, "autonavi"));
                }
            }

            // Prompt order is permission, then location services, then network. Each check needs
            // the tab visible and no earlier prompt, so the first failing one wins. The first two
            // are skipped on devices without a location feature.
            if (getUserVisibleHint() && !locationPromptShown && !EasyPermission.hasPermissions(activity, "android.permission.ACCESS_FINE_LOCATION") && LocationUtils.hasLocationFeature(activity)) {
                locationPromptShown = true;
                requestLocationPermission();
            }
            if (getUserVisibleHint() && !locationPromptShown && !LocationUtils.isLocationEnabled(activity) && LocationUtils.hasLocationFeature(activity)) {
                locationPromptShown = true;
                // The dialog cannot be dismissed by tapping outside; OK opens location settings
                // and cancel only closes it.
                EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title).message(R.string.location_error_dialog_message1)
                        .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int position) {
                                LocationUtils.openLocationSettings(activity);
                            }
                        }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int position) {

                            }
                        }).cancelable(false).show(activity);
            }
            if (getUserVisibleHint() && !locationPromptShown && !NetworkUtils.isConnected(activity)) {
                locationPromptShown = true;
                // With nothing loaded, the retry restarts location; locationRequested stays set,
                // so that restart re-checks the prompts without refreshing.
                if (adapter.getList().size() <= 0) {
                    loadingLayout.showText(getString(R.string.tips_no_network), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            locationPromptShown = false;
                            EarthquakeUtils.startLocation(activity, mapView.getMap(), StatisticsFragment.this);
                        }
                    });
                } else {
                    ToastUtils.show(activity, R.string.tips_no_network);
                }
            }
        }
    }

    /**
     * Requests fine location. When granted, location restarts with the prompt flag cleared. When
     * denied, a non-cancelable dialog appears whose OK asks again, repeating until the user picks
     * cancel.
     */
    public void requestLocationPermission() {
        EasyPermission.with(this).requestCode(LOCATION_PERMISSION_REQUEST_CODE).permissions("android.permission.ACCESS_FINE_LOCATION").result(new EasyPermission.PermissionResultCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> perms) {
                locationPromptShown = false;
                EarthquakeUtils.startLocation(activity, mapView.getMap(), StatisticsFragment.this);
            }

            @Override
            public void onPermissionDenied(int requestCode, List<String> perms) {
                EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title).message(R.string.location_error_dialog_message2)
                        .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int position) {
                                requestLocationPermission();
                            }
                        }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int position) {
                            }
                        }).cancelable(false).show(activity);
            }
        }).request();
    }

    /**
     * Replaces whatever the helper's map showed with one earthquake at zoom 5, centered on it.
     * Clicking its marker opens the detail screen with the id and the earthquake as JSON. Null
     * helper or earthquake does nothing.
     */
    public void showEarthquakeOnMap(EarthquakeMapHelper helper, Earthquake earthquake) {
        if (helper != null && earthquake != null) {
            helper.clearMap();
            helper.clearItems();
            helper.setZoom(5f);
            // Longitude is passed before latitude, as this helper method takes them.
            helper.moveCamera(earthquake.getLng(), earthquake.getLat());
            helper.addMarker(activity, earthquake);
            helper.addItem(activity, earthquake);
            helper.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // the marker object holds the item index
                    int index = (int) marker.getObject();
                    // The index from the marker selects the earthquake from the helper's item
                    // list, added just above.
                    Earthquake earthquake = (Earthquake) helper.getItem(index);
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", earthquake.getId()).putExtra("earthquake", GsonUtils.toJson(earthquake)));
                    return true;
                }
            });
        }
    }

    /**
     * Binds list rows to the outer fragment's activity. Each row shows magnitude with one decimal
     * (6 becomes "6.0") on its magnitude colour, then place, depth and time. A click opens the
     * detail screen with id and fromid.
     */
    public class StatisticsAdapter extends CommonHeaderFooterAdapter<Earthquake> {
        public StatisticsAdapter(EasyActivity context) {
            super(context, R.layout.earthquake_list_item_2);
        }

        @Override
        public void convert(ViewHolder holder, Earthquake earthquake, int position) {
            // As in the header, getMagColor must be a colour string Color.parseColor accepts.
            holder.setBackgroundColor(R.id.earthquake_list_item_place, Color.parseColor(earthquake.getMagColor()));
            holder.setText(R.id.earthquake_list_item_place, new DecimalFormat("0.0").format(earthquake.getMag()));
            holder.appendText(R.id.earthquake_list_item_place, "   " + EarthquakeUtils.getPlaceText(activity, earthquake));
            holder.setText(R.id.earthquake_list_item_depth, EarthquakeUtils.getDepthText(activity, earthquake.getDepth()));
            holder.appendText(R.id.earthquake_list_item_depth, "   " + earthquake.getTime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows pass id and fromid, while map markers pass id and the full earthquake
                    // JSON.
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", earthquake.getId()).putExtra("fromid", earthquake.getFromid()));
                }
            });
        }
    }
}
