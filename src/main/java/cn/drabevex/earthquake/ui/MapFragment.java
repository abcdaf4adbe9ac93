/*
 * Shows earthquakes as markers on an AMap map and reloads them from EarthquakeListApi using the
 * current magnitude, depth and time-range filters plus the user's position. onViewCreated loads
 * the saved filters, builds a fresh MapView, turns on my-location and moves the camera to any
 * saved position. The first error-free location fix centres the camera and calls onRefresh, and
 * each query result flows through onEarthquakesLoaded into the marker helper and the filter tips.
 * Every fix is also saved, with a reverse geocode first when it lacks a district. A fix can also
 * trigger a permission, location-service or network prompt, and locationPromptShown limits these
 * to one per reset.
 */
package cn.drabevex.earthquake.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeFilterDialogFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.google.gson.JsonObject;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.bind.ViewFinder;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.entity.result.EasyListResult;
import com.dalviria.easyandroid.util.ClickUtils;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.json.JsonUtils;
import com.dalviria.easyandroid.util.system.ActivityUtils;
import com.dalviria.easyandroid.util.system.LocationUtils;
import com.dalviria.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class MapFragment extends EasyFragment implements AMap.OnMyLocationChangeListener {
    /**
     * Passed to EasyPermission so that the grant or denial comes back to the callback built in
     * requestLocationPermission.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    private MapView mapView;
    private EarthquakeMapHelper earthquakeMarkers;
    private TitleBar titleBar;

    /**
     * The three filter values are loaded in onViewCreated, replaced by the dialog's confirm
     * callback and passed unchanged to EarthquakeListApi.query; the *Text fields only hold their
     * formatted forms for the tips line.
     */
    private String magnitudeFilter;
    private String depthFilter;
    private String timeRangeFilter;
    private String magnitudeFilterText;
    private String depthFilterText;
    private String timeRangeFilterText;
    /**
     * Holds only the text after the first space of the server's value, so "A B" becomes "B"; it
     * stays empty until a result carrying a JsonObject extra arrives.
     */
    private String serverTime;
    /**
     * Set by the first error-free fix, so the camera centring and automatic refresh in
     * onMyLocationChange happen once per fragment instance.
     */
    private boolean locationInitialized = false;
    /**
     * Kept so that each new query can dispose the previous one, which stops a slow older response
     * from replacing markers for newer filters.
     */
    private Disposable refreshSubscription;
    /**
     * Once set, the remaining prompts in onMyLocationChange are skipped; it is reset in onResume,
     * onViewCreated, on permission grant and on a map click made without a usable location.
     */
    private boolean locationPromptShown = false;

    /**
     * A response can arrive after the fragment is detached, so it is dropped in that case. If
     * extra is not a JsonObject, serverTime and the tips keep their previous values.
     */
    public void onEarthquakesLoaded(EasyListResult<Earthquake> result, int requestType) {
        if (!isAdded()) {
            return;
        }
        if (result == null) {
            return;
        }
        if (result.extra instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) result.extra;
            serverTime = JsonUtils.getString(jsonObject, "serverTime", "");
            // Splitting on a space and taking index 1 keeps only the second token, so "A B C"
            // gives "B".
            if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                serverTime = serverTime.split(" ")[1];
            }
            updateFilterTips();
        }
        // Clearing first makes the new list replace the old markers instead of adding to them.
        earthquakeMarkers.clear();
        earthquakeMarkers.showEarthquakes(activity, result.list);
    }

    @SuppressLint("InflateParams")
    public void showFilterDialog() {
        // The dialog opens with the current filters. Only confirm changes state; cancel leaves all
        // three fields as they were.
        new EarthquakeFilterDialogFragment()
                .setMagnitudeFilter(magnitudeFilter)
                .setDepthFilter(depthFilter)
                .setTimeRangeFilter(timeRangeFilter)
                .setOnConfirmListener(new EarthquakeFilterDialogFragment.OnFilterChangedListener() {
                    @Override
                    public void onFilterChanged(EarthquakeFilterDialogFragment dialog, String magnitude, String depth, String timeRange) {
                        // The fields are assigned before updateFilterTips and onRefresh because
                        // both of them read these fields.
                        magnitudeFilter = magnitude;
                        depthFilter = depth;
                        timeRangeFilter = timeRange;
                        updateFilterTips();
                        onRefresh();
                    }
                })
                .setOnCancelListener(new EarthquakeFilterDialogFragment.OnFilterChangedListener() {
                    @Override
                    public void onFilterChanged(EarthquakeFilterDialogFragment dialog, String magnitude, String depth, String timeRange) {
                        // 不需要做任何事情
                    }
                })
                .show(activity);
    }

    /**
     * Builds two lines: the filter summary, for example "<tips>：<magnitude>,<depth>,<time>", and a
     * server-time line that stays blank while serverTime is empty.
     */
    public void updateFilterTips() {
        magnitudeFilterText = EarthquakeUtils.formatMagnitude(activity, magnitudeFilter);
        depthFilterText = EarthquakeUtils.formatDepth(activity, depthFilter);
        timeRangeFilterText = EarthquakeUtils.formatTimeRange(activity, timeRangeFilter);
        ViewFinder.setText(rootView, R.id.map_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + magnitudeFilterText + "," + depthFilterText + "," + timeRangeFilterText);
        ViewFinder.setText(rootView, R.id.map_filter_tips_time, TextUtils.isEmpty(serverTime) ? "" : getString(R.string.earthquake_filter_tips_time) + "：" + serverTime);
    }

    /**
     * On denial, a dialog that cannot be dismissed by tapping outside offers OK, which calls this
     * method again, so the user is asked again until they grant or press cancel.
     */
    public void requestLocationPermission() {
        EasyPermission.with(this)
                .requestCode(LOCATION_PERMISSION_REQUEST_CODE)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionDenied(int requestCode, List<String> grantPermission) {
                        EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title)
                                .message(R.string.location_error_dialog_message2)
                                .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnButtonClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int position) {
                                        requestLocationPermission();
                                    }
                                })
                                .negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnButtonClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int position) {
                                    }
                                })
                                .cancelable(false)
                                .show(activity);
                    }

                    @Override
                    public void onPermissionGranted(int requestCode, List<String> grantPermission) {
                        // Cleared so that later location updates can prompt again, then
                        // my-location is turned on now that the permission is held.
                        locationPromptShown = false;
                        EarthquakeUtils.enableMyLocation(activity, mapView.getMap(), MapFragment.this);
                    }
                })
                .request();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the layout is inflated here; the MapView is created and added in onViewCreated.
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Markers are cleared before mapView.onDestroy because the helper works on that same map.
        if (earthquakeMarkers != null) {
            earthquakeMarkers.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMyLocationChange(Location location) {
        // Only AMap's location type carries the error code and address fields; any other Location
        // is ignored, prompts included.
        if (location instanceof Inner_3dMap_location) {
            Inner_3dMap_location amapLocation = (Inner_3dMap_location) location;
            // Error code 0 counts as a good fix. Failed fixes skip centring and saving but still
            // reach the prompt checks below.
            if (amapLocation.getErrorCode() == 0) {
                if (!locationInitialized) {
                    locationInitialized = true;
                    earthquakeMarkers.moveCamera(amapLocation.getLongitude(), amapLocation.getLatitude());
                    onRefresh();
                }
                // 检查是否已经包含地址信息，如果有就不再反查地址
                if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                    // The position is saved both as the full location and as separate latitude and
                    // longitude, which onViewCreated later reads to place the camera.
                    EarthquakeUtils.saveLocation(activity, amapLocation);
                    EarthquakeUtils.saveLatitude(activity, amapLocation.getLatitude());
                    EarthquakeUtils.saveLongitude(activity, amapLocation.getLongitude());
                } else {
                    // 只有在没有地址信息时才进行反地址查询
                    GeocodeSearch geocoderSearch = new GeocodeSearch(activity);
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                            // The address is copied into the fix and saved only on success with a
                            // non-empty district; otherwise nothing is stored for this fix.
                            if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null && !TextUtils.isEmpty(result.getRegeocodeAddress().getDistrict())) {
                                RegeocodeAddress address = result.getRegeocodeAddress();
                                amapLocation.setCountry(address.getCountry());
                                amapLocation.setCity(address.getCity());
                                amapLocation.setCityCode(address.getCityCode());
                                amapLocation.setDistrict(address.getDistrict());
                                // The street is set to an empty string when the address has no
                                // street number.
                                amapLocation.setStreet(address.getStreetNumber() != null ? address.getStreetNumber().getStreet() : "");
                                amapLocation.setAddress(address.getFormatAddress());
                                amapLocation.setAdCode(address.getAdCode());
                                EarthquakeUtils.saveLocation(activity, amapLocation);
                                EarthquakeUtils.saveLatitude(activity, amapLocation.getLatitude());
                                EarthquakeUtils.saveLongitude(activity, amapLocation.getLongitude());
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult result, int rCode) {
                        }
                    }); // 监听 绑定
                    //根据经纬度查询地址
                    geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 10000, GeocodeSearch.AMAP));
                }
            }
            // The three checks run in the order permission, location service, network. The first
            // one that fires sets the flag, so the later ones wait for a reset, and none fire
            // unless the fragment is visible.
            if (getUserVisibleHint() && !locationPromptShown) {
                // 检查定位权限
                if (!EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.isLocationSupported(activity)) {
                    locationPromptShown = true;
                    requestLocationPermission();
                }
            }
            if (getUserVisibleHint() && !locationPromptShown) {
                // 检查位置服务是否开启
                if (!LocationUtils.isLocationEnabled(activity) && LocationUtils.isLocationSupported(activity)) {
                    locationPromptShown = true;
                    // OK opens the system location settings. Returning fires onResume, which
                    // resets the flag so the check runs again.
                    EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title)
                            .message(R.string.location_error_dialog_message1)
                            .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnButtonClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int position) {
                                    LocationUtils.openLocationSettings(activity);
                                }
                            })
                            .negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnButtonClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int position) {
                                }
                            })
                            .cancelable(false)
                            .show(activity);
                }
            }
            // The no-network notice is only a toast, and it uses up the single prompt just as the
            // dialogs do.
            if (getUserVisibleHint() && !locationPromptShown && !NetworkUtils.isConnected(activity)) {
                locationPromptShown = true;
                ToastUtils.show(activity, R.string.tips_no_network);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Location updates stop while paused; onResume turns them back on, but only when the
            // fragment is visible.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    public void onRefresh() {
        // A refresh triggered after the activity is destroyed does nothing.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            refreshSubscription.dispose();
        }
        String lng = "";
        String lat = "";
        // An exact 0 latitude or longitude counts as no fix, and then empty strings are sent so
        // the query runs without a position.
        if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
            lng = "" + mapView.getMap().getMyLocation().getLongitude();
            lat = "" + mapView.getMap().getMyLocation().getLatitude();
        }

        Observable<EasyListResult<Earthquake>> observable = EarthquakeListApi.query(activity, "", magnitudeFilter, depthFilter, timeRangeFilter, lng, lat, 200, 1).observeToEasyList(Earthquake.class);
        // Each result is handed to onEarthquakesLoaded with requestType 1.
        refreshSubscription = observable.subscribe(new Consumer<EasyListResult<Earthquake>>() {
            @Override
            public void accept(EasyListResult<Earthquake> result) throws Throwable {
                onEarthquakesLoaded(result, 1);
            }
        }, new Consumer<Throwable>() {
            // Errors are swallowed, so the markers and tips from the last success remain on
            // screen.
            @Override
            public void accept(Throwable throwable) throws Throwable {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the map resume and the location restart are skipped while the fragment is not
        // visible to the user.
        if (mapView != null && getUserVisibleHint()) {
            mapView.onResume();
            // 检查权限
            locationPromptShown = false;
            EarthquakeUtils.enableMyLocation(activity, mapView.getMap(), this);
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
        // 标题栏
        titleBar = ViewFinder.findView(view, R.id.titlebar);
        // The filters must be loaded before updateFilterTips is called below, because it formats
        // them.
        magnitudeFilter = EarthquakeUtils.loadMagnitudeFilter(activity);
        depthFilter = EarthquakeUtils.loadDepthFilter(activity);
        timeRangeFilter = EarthquakeUtils.loadTimeRangeFilter(activity);
        titleBar.setTitle(R.string.main_radio_item_1);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar refreshes, with repeated taps filtered by ClickUtils.
                if (ClickUtils.shouldHandleClick()) {
                    onRefresh();
                }
            }
        });
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.ic_action_filter) {
            @Override
            public void performAction(View view) {
                showFilterDialog();
            }
        });
        updateFilterTips();
        // 地图
        if (mapView != null) {
            // A view recreated on the same fragment gets a new MapView, so the old one is
            // destroyed first.
            mapView.onDestroy();
        }
        mapView = new MapView(getContext());
        // Passing savedInstanceState lets the MapView restore what onSaveInstanceState stored.
        mapView.onCreate(savedInstanceState);
        FrameLayout mapLayout = ViewFinder.findView(view, R.id.map_map_layout);
        mapLayout.addView(mapView);
        AMap map = mapView.getMap();
        EarthquakeUtils.setupMapClick(map, mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a usable fix the camera animates to it; otherwise the flag is cleared and
                // my-location is turned on again, so the prompts can reappear.
                if (mapView != null && mapView.getMap().getMyLocation() != null && mapView.getMap().getMyLocation().getLatitude() != 0 && mapView.getMap().getMyLocation().getLongitude() != 0) {
                    double lat = mapView.getMap().getMyLocation().getLatitude();
                    double lng = mapView.getMap().getMyLocation().getLongitude();
                    earthquakeMarkers.animateCameraTo(lng, lat);
                } else if (mapView != null) {
                    locationPromptShown = false;
                    EarthquakeUtils.enableMyLocation(activity, mapView.getMap(), MapFragment.this);
                }
            }
        }, null, null);
        locationPromptShown = false;
        EarthquakeUtils.enableMyLocation(activity, map, this);
        earthquakeMarkers = new EarthquakeMapHelper(map);
        // Zoom is set before the camera moves to a saved position; a saved 0 latitude or longitude
        // counts as no position.
        earthquakeMarkers.setZoomLevel(5);
        if (EarthquakeUtils.getSavedLatitude(activity) != 0 && EarthquakeUtils.getSavedLongitude(activity) != 0) {
            double lat = EarthquakeUtils.getSavedLatitude(activity);
            double lng = EarthquakeUtils.getSavedLongitude(activity);
            earthquakeMarkers.moveCamera(lng, lat);
        }
        earthquakeMarkers.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker's object is an int index into the helper's list. The detail screen
                // receives the quake's id and its JSON form.
                int position = (int) marker.getObject();
                Earthquake eq = (Earthquake) earthquakeMarkers.getEarthquake(position);
                activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", eq.getId()).putExtra("earthquake", JsonUtils.toJson(eq)));
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
