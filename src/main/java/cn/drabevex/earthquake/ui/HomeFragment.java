/*
 * Lists earthquakes from a paged server request filtered by magnitude, depth and time, and shows
 * each one's distance from the device when one is known. onViewCreated loads the saved filters,
 * wires the title bar, adapter and swipe/load-more listeners, then starts location, whose first
 * callback triggers onRefresh. onRefresh loads page 1 and onLoadMore the next page; both cancel
 * any pending request through the shared requestDisposable and pass results to
 * showEarthquakeResult. Location fixes are saved, with reverse geocoding when the district is
 * missing. Permission, location-service and network problems share the permissionPrompted flag, so
 * only one of them is raised per location round.
 */
package cn.drabevex.earthquake.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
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
import cn.drabevex.earthquake.util.EarthquakeFilterDialogFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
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
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.util.system.LocationUtils;
import com.dalviria.easyandroid.view.loadinglayout.LoadingLayout;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import com.dalviria.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import com.dalviria.easyandroid.view.swiperefreshlayout.RefreshLayout;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Home tab listing earthquakes near the user. A location fix or failure triggers the first refresh, and the
 * map view exists only to run location; it is never added to the layout.
 */
public class HomeFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, com.dalviria.easyandroid.view.swiperefreshlayout.OnLoadMoreListener, AMap.OnMyLocationChangeListener {
    /**
     * Request code handed to EasyPermission when asking for fine location.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;

    private TitleBar titleBar;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private HomeAdapter adapter;
    /**
     * The in-flight list request; refresh and load-more both dispose it before starting, so only
     * the latest request delivers results.
     */
    private Disposable requestDisposable;
    /**
     * Created in code only as the host of the AMap used for location; its lifecycle calls are
     * forwarded by hand in the methods below.
     */
    private MapView mapView;

    /**
     * Filter values sent with every list request; loaded from EarthquakeUtils on view creation and
     * replaced when the filter dialog is confirmed.
     */
    private String magnitudeFilter;
    private String depthFilter;
    private String timeFilter;
    /**
     * Human-readable forms of the three filters, rebuilt together by updateFilterTips.
     */
    private String magnitudeFilterTip;
    private String depthFilterTip;
    private String timeFilterTip;
    /**
     * Only the part after the first space of the server's serverTime extra, shown next to the
     * filter tips; empty until a result carries it.
     */
    private String serverTime;
    /**
     * Set by the first fix or location failure so later fixes do not refresh the list again; a retry clears it.
     */
    private boolean locationReceived = false;
    /**
     * Set when any of the three location prompts is shown, so the others stay quiet; cleared on
     * resume, on retry and once permission is granted, each of which restarts location.
     */
    private boolean permissionPrompted = false;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);

        magnitudeFilter = EarthquakeUtils.getMagnitudeFilter(activity);
        depthFilter = EarthquakeUtils.getDepthFilter(activity);
        timeFilter = EarthquakeUtils.getTimeFilter(activity);

        titleBar.setTitle(R.string.main_radio_item_0);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title bar taps: a double tap reloads the list, a single tap scrolls it to the
                // top.
                if (com.dalviria.easyandroid.util.ClickUtils.isDoubleClick()) {
                    // 双击刷新
                    onRefresh();
                } else {
                    // 单击回到顶部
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

        adapter = new HomeAdapter(activity);
        // getPageSize() is sent with every request, so each call asks the server for up to 100
        // items.
        adapter.setPageSize(100);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Load-more is tied to the RecyclerView so scrolling near its end calls onLoadMore.
        refreshLayout.setOnLoadMoreListener(recyclerView, this);

        // Called before any result arrives, so the filter line shows at once and the time line
        // stays blank while serverTime is empty.
        updateFilterTips();

        // location
        mapView = new MapView(getContext());
        // onCreate must run with the saved state before getMap is used, or the map is not
        // initialised.
        mapView.onCreate(savedInstanceState);
        AMap map = mapView.getMap();
        // Reset so the first location callback may raise a prompt if needed.
        permissionPrompted = false;
        EarthquakeUtils.startLocation(activity, map, this);
    }

    /**
     * Binds an Earthquake to a list row and opens its detail screen on tap; reads mapView from the
     * enclosing fragment to compute distances.
     */
    public class HomeAdapter extends CommonHeaderFooterAdapter<Earthquake> {

        public HomeAdapter(EasyActivity activity) {
            super(activity, R.layout.earthquake_list_item);
        }

        @Override
        public void convert(ViewHolder vh, final Earthquake s, int position) {
            // Magnitude always shows one decimal, e.g. 5 becomes "5.0" and 6.31 becomes "6.3".
            vh.setText(R.id.earthquake_list_item_mag, "" + new DecimalFormat("0.0").format(s.getMag()));
            // The badge colour comes from the magnitude colour string on the item; parseColor
            // throws if that string is not a valid colour.
            vh.setBackground(R.id.earthquake_list_item_mag, EarthquakeUtils.createMagDrawable(activity, Color.parseColor(s.getMagColor())));
            vh.setText(R.id.earthquake_list_item_place, "" + EarthquakeUtils.getPlace(activity, s));
            vh.setText(R.id.earthquake_list_item_time, s.getTime() + "   " + com.dalviria.easyandroid.util.time.TimeAgoUtils.format(activity, s.getTime()));
            vh.setText(R.id.earthquake_list_item_depth, EarthquakeUtils.formatDepth(activity, s.getDepth()));
            // A positive server distance wins; otherwise the distance is computed from the map's
            // current location, but only when both its coordinates are non-zero; with neither, no
            // distance is appended.
            if (s.getDistance() > 0) {
                vh.appendText(R.id.earthquake_list_item_depth, "   " + EarthquakeUtils.formatDistance(activity, s.getDistance()));
            } else if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
                // getDistance takes longitude before latitude for both points.
                vh.appendText(R.id.earthquake_list_item_depth, "   " + EarthquakeUtils.formatDistance(activity, EarthquakeUtils.getDistance(mapView.getMap().getMyLocation().getLongitude(), mapView.getMap().getMyLocation().getLatitude(), s.getLng(), s.getLat())));
            }

            // The row opens the detail screen with the earthquake's id and fromid as extras.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                            .putExtra("id", s.getId()).putExtra("fromid", s.getFromid()));
                }
            });
        }
    }

    /**
     * Applies one page of results; ignored when the fragment is detached or the result is null, so
     * late callbacks after leaving the screen do nothing.
     */
    public void showEarthquakeResult(com.dalviria.easyandroid.http.entity.EasyListResult<Earthquake> r, int page) {
        if (!isAdded()) return;
        if (r == null) return;

        if (r.extra instanceof JsonObject) {
            serverTime = com.dalviria.easyandroid.util.gson.GsonUtils.getString((JsonObject) r.extra, "serverTime", "");
            // A value like "day time" keeps only "time"; a value without a space is shown whole.
            if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                serverTime = serverTime.split(" ")[1];
            }
            updateFilterTips();
        }
        // The adapter fills or extends the list for this page and handles error codes; its retry
        // clears locationReceived so the restarted location triggers a fresh refresh.
        adapter.onLoadResult(activity, loadingLayout, refreshLayout, recyclerView, r.code, r.message, r.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionPrompted = false;
                locationReceived = false;
                EarthquakeUtils.startLocation(activity, mapView.getMap(), HomeFragment.this);
            }
        });
        // A successful but empty result replaces the list with a no-result tip whose retry follows
        // the same location-restart path.
        if (r.code == 0 && adapter.getList().size() <= 0) {
            loadingLayout.showTip(getString(R.string.tips_no_result), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionPrompted = false;
                    locationReceived = false;
                    EarthquakeUtils.startLocation(activity, mapView.getMap(), HomeFragment.this);
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    public void showFilterDialog() {
        // The dialog starts from the current filters; confirming stores the new values, rebuilds
        // the tips and reloads page 1, while cancelling leaves everything unchanged.
        new EarthquakeFilterDialogFragment()
                .setMagnitude(magnitudeFilter)
                .setDepth(depthFilter)
                .setTime(timeFilter)
                .setOnConfirmListener(new EarthquakeFilterDialogFragment.OnFilterListener() {
                    @Override
                    public void onFilter(EarthquakeFilterDialogFragment fragment, String magnitudeFilter, String depthFilter, String timeFilter) {
                        HomeFragment.this.magnitudeFilter = magnitudeFilter;
                        HomeFragment.this.depthFilter = depthFilter;
                        HomeFragment.this.timeFilter = timeFilter;
                        updateFilterTips();
                        onRefresh();
                    }
                })
                .setOnCancelListener(new EarthquakeFilterDialogFragment.OnFilterListener() {
                    @Override
                    public void onFilter(EarthquakeFilterDialogFragment fragment, String magnitudeFilter, String depthFilter, String timeFilter) {

                    }
                })
                .show(activity);
    }

    /**
     * Writes both tip lines through rootView, so it needs the fragment view to exist; the filter
     * tips are joined with a full-width colon and commas.
     */
    public void updateFilterTips() {
        magnitudeFilterTip = EarthquakeUtils.getMagnitudeFilterText(activity, magnitudeFilter);
        depthFilterTip = EarthquakeUtils.getDepthFilterText(activity, depthFilter);
        timeFilterTip = EarthquakeUtils.getTimeFilterText(activity, timeFilter);

        ViewBinder.setText(rootView, R.id.home_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + magnitudeFilterTip + "," + depthFilterTip + "," + timeFilterTip);
        // The time line is left empty until serverTime is known.
        ViewBinder.setText(rootView, R.id.home_filter_tips_time, TextUtils.isEmpty(serverTime) ? "" : getString(R.string.earthquake_filter_tips_time) + "：" + serverTime);
    }

    /**
     * Asks for fine location. On denial a non-cancelable dialog explains why, and its OK button
     * asks again, so the loop ends only on grant or cancel.
     */
    public void requestLocationPermission() {
        com.dalviria.easyandroid.easypermission.EasyPermission.with(this)
                .requestCode(LOCATION_PERMISSION_REQUEST_CODE)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .result(new com.dalviria.easyandroid.easypermission.EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode, List<String> permissions) {
                        EasyAlertDialogFragment.newInstance()
                                .title(R.string.location_error_dialog_title)
                                .message(R.string.location_error_dialog_message2)
                                .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment fragment, int which) {
                                        requestLocationPermission();
                                    }
                                }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment fragment, int which) {

                                    }
                                }).cancelable(false).show(activity);
                    }

                    @Override
                    public void onPermissionGranted(int requestCode, List<String> permissions) {
                        // Clearing the flag lets the restarted location round show its own prompts
                        // again.
                        permissionPrompted = false;
                        EarthquakeUtils.startLocation(activity, mapView.getMap(), HomeFragment.this);
                    }
                }).request();
    }

    @Override
    public void onRefresh() {
        // Skipped while the activity is finishing, since results could not be shown.
        if (com.dalviria.easyandroid.util.system.ActivityUtils.isFinishing(activity)) {
            return;
        }
        // Shows the spinner when the refresh was started in code rather than by a swipe.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        // Cancels a pending refresh or load-more so a stale page cannot overwrite this one.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        // Coordinates stay empty strings unless there is a location with both latitude and
        // longitude non-zero.
        String lng = "", lat = "";
        if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
            lng = "" + mapView.getMap().getMyLocation().getLongitude();
            lat = "" + mapView.getMap().getMyLocation().getLatitude();
        }
        // Always requests page 1 with the current filters and the adapter's page size.
        requestDisposable = EarthquakeListApi.requestList(activity, "", magnitudeFilter, depthFilter, timeFilter, lng, lat, adapter.getPageSize(), 1)
                .observeToEasyList(Earthquake.class)
                .subscribe(new Consumer<com.dalviria.easyandroid.http.entity.EasyListResult<Earthquake>>() {
                    @Override
                    public void accept(com.dalviria.easyandroid.http.entity.EasyListResult<Earthquake> r) throws Throwable {
                        showEarthquakeResult(r, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // A failed request ends the refresh; an empty list gets a retry tip, a
                        // filled one keeps its items and gets a toast.
                        if (isAdded()) {
                            refreshLayout.setRefreshing(false);
                            if (adapter.getList().size() <= 0) {
                                loadingLayout.showTip(getString(R.string.tips_no_network), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onRefresh();
                                    }
                                });
                            } else {
                                com.dalviria.easyandroid.util.ToastUtils.show(activity, R.string.tips_no_network);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the next page with the same filters and coordinates as a refresh; also skipped while
     * the activity is finishing.
     */
    @Override
    public void onLoadMore() {
        if (com.dalviria.easyandroid.util.system.ActivityUtils.isFinishing(activity)) {
            return;
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        String lng = "", lat = "";
        if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
            lng = "" + mapView.getMap().getMyLocation().getLongitude();
            lat = "" + mapView.getMap().getMyLocation().getLatitude();
        }
        // The page is adapter.getPage() + 1, e.g. page 3 after pages 1 and 2 have loaded.
        requestDisposable = EarthquakeListApi.requestList(activity, "", magnitudeFilter, depthFilter, timeFilter, lng, lat, adapter.getPageSize(), adapter.getPage() + 1)
                .observeToEasyList(Earthquake.class)
                .subscribe(new Consumer<com.dalviria.easyandroid.http.entity.EasyListResult<Earthquake>>() {
                    @Override
                    public void accept(com.dalviria.easyandroid.http.entity.EasyListResult<Earthquake> r) throws Throwable {
                        // The page is read again when the result arrives, so it equals the
                        // requested page as long as the adapter's page has not moved meanwhile.
                        showEarthquakeResult(r, adapter.getPage() + 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // A failed load-more ends the loading state, so a later scroll can try
                        // again.
                        if (isAdded()) {
                            refreshLayout.setLoadingMore(false);
                            com.dalviria.easyandroid.util.ToastUtils.show(activity, R.string.tips_no_network);
                        }
                    }
                });
    }

    /**
     * Handles each location callback: the first success or failure starts a refresh, a success is
     * saved, and then at most one problem prompt is shown while the fragment is visible.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onMyLocationChange(Location location) {
        // Only AMap's own location type carries the error code and address fields read below;
        // other Location objects are ignored entirely.
        if (location instanceof Inner_3dMap_location) {
            Inner_3dMap_location amapLocation = (Inner_3dMap_location) location;
            // An error code of 0 means a usable fix.
            if (amapLocation.getErrorCode() == 0) {
                if (!locationReceived) {
                    locationReceived = true;
                    onRefresh();
                }
                if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                    // The fix already has a district, so it is stored as is together with its
                    // coordinates.
                    EarthquakeUtils.saveLocation(activity, amapLocation);
                    EarthquakeUtils.saveLatitude(activity, amapLocation.getLatitude());
                    EarthquakeUtils.saveLongitude(activity, amapLocation.getLongitude());
                } else {
                    // 定位结果缺少区县信息时，反地理编码补全地址
                    GeocodeSearch geocodeSearch = new GeocodeSearch(activity);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }

                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                            // Only a result code of 1000 with a non-empty district is accepted;
                            // otherwise the fix is not saved.
                            if (i == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                RegeocodeAddress result = regeocodeResult.getRegeocodeAddress();
                                amapLocation.setCountry(result.getCountry());
                                amapLocation.setCity(result.getCity());
                                amapLocation.setCityCode(result.getCityCode());
                                amapLocation.setDistrict(result.getDistrict());
                                // The street comes from the street-number part, and an empty
                                // string is stored when that part is missing.
                                amapLocation.setStreet(result.getStreetNumber() != null ? result.getStreetNumber().getStreet() : "");
                                amapLocation.setAddress(result.getFormatAddress());
                                amapLocation.setAdCode(result.getAdCode());
                                EarthquakeUtils.saveLocation(activity, amapLocation);
                                EarthquakeUtils.saveLatitude(activity, amapLocation.getLatitude());
                                EarthquakeUtils.saveLongitude(activity, amapLocation.getLongitude());
                            }
                        }
                    });
                    // Reverse-geocodes the fix's coordinates within a 10000 radius; the result
                    // arrives asynchronously in onRegeocodeSearched.
                    RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 10000f, "autonavi");
                    geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                }
                // Redraws rows so items without a server distance recompute theirs from the new
                // fix.
                adapter.notifyDataSetChanged();
            } else if (!locationReceived) {
                locationReceived = true;
                // Without a fix the list is still loaded, just without coordinates.
                onRefresh();
            }
            // Asks for permission only when the device has location hardware and the permission is
            // missing.
            if (getUserVisibleHint() && !permissionPrompted && !com.dalviria.easyandroid.easypermission.EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.hasLocationFeature(activity)) {
                permissionPrompted = true;
                requestLocationPermission();
            }
            // Location services are switched off: offer the system settings screen.
            if (getUserVisibleHint() && !permissionPrompted && !LocationUtils.isLocationEnabled(activity) && LocationUtils.hasLocationFeature(activity)) {
                permissionPrompted = true;
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.location_error_dialog_title)
                        .message(R.string.location_error_dialog_message1)
                        .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, int which) {
                                LocationUtils.openLocationSettings(activity);
                            }
                        }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment fragment, int which) {

                            }
                        }).cancelable(false).show(activity);
            }
            // Without a network, an empty list gets a retry tip and a filled list keeps its items
            // and gets a toast.
            if (getUserVisibleHint() && !permissionPrompted && !com.dalviria.easyandroid.util.NetworkUtils.isConnected(activity)) {
                permissionPrompted = true;
                if (adapter.getList().size() <= 0) {
                    loadingLayout.showTip(getString(R.string.tips_no_network), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying restarts location rather than refreshing directly, so the
                            // location callback decides when to reload.
                            permissionPrompted = false;
                            EarthquakeUtils.startLocation(activity, mapView.getMap(), HomeFragment.this);
                        }
                    });
                } else {
                    com.dalviria.easyandroid.util.ToastUtils.show(activity, R.string.tips_no_network);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            // The map view keeps its state in the fragment's bundle.
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location is restarted on every resume while the tab is visible, with prompts allowed
        // again.
        if (mapView != null && getUserVisibleHint()) {
            mapView.onResume();
            permissionPrompted = false;
            EarthquakeUtils.startLocation(activity, mapView.getMap(), HomeFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Turning off my-location stops location callbacks while paused; onResume starts
            // location again.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // Releases the map's resources; mapView is only null if the view was never created.
            mapView.onDestroy();
        }
    }
}
