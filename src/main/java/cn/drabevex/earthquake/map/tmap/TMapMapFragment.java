/*
 * Shows earthquakes as markers on a map around the user's stored location, filtered by five values
 * (rangel, magl, timel, statusl, cityl) that are read from stored settings and can be edited on a
 * filter screen. onViewCreated loads the filters and sets up the title bar. onMapReady builds the
 * overlay, centres the camera and calls onRefresh. onRefresh sends one list request whose result
 * goes to onEventMainThread, which redraws the markers. Edited filters come back through
 * onActivityResult under request code 3001. A "preload_success" preference of "0" hides the filter
 * action and the filter tips.
 */
package cn.drabevex.earthquake.map.tmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.tmap.overlay.TMapEarthquakeOverlay;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeDetailActivity;
import cn.drabevex.earthquake.ui.EarthquakeFilterActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class TMapMapFragment extends TMapBaseFragment {
    private TitleBar mTitleBar;
    private TMapEarthquakeOverlay overlay;
    /**
     * Holds the list request in flight: onRefresh disposes it before starting another, so only the
     * newest request delivers results, and onLocation2Get checks it to avoid cancelling a running
     * request.
     */
    private Disposable disposable;
    private View riehgtAction;
    /**
     * The five filter values are sent with each request and to the filter screen; serverTime keeps
     * only the part after the first space of the last response's serverTime.
     */
    private String rangel, magl, timel, statusl, cityl, serverTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        rangel = EarthquakeUtils.getRangelValue(activity);
        magl = EarthquakeUtils.getMaglValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);
        mTitleBar.setTitle(R.string.tool_map);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // A tap on the title bar reloads the list, but only when ClickUtils.isFastClick returns
        // true.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                }
            }
        });
        showPolicyTips(false);
        // The returned view is kept so that onResume can show or hide the filter action.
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
        // A missing preference defaults to "1", so the app counts as online unless "0" was stored.
        boolean offLine = TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0");
        if (!offLine) {
            riehgtAction.setVisibility(View.VISIBLE);
        } else {
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(TencentMap tencentMap) {
        FrameLayout mapFrameLayout = ViewFindUtils.findView(view, R.id.map_map_layout);
        mapFrameLayout.addView(mMapView);
        // The locate button shows the user's position when the stored coordinates pass
        // checkLatLng; otherwise it starts a new location request.
        addMapController(mapFrameLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if (mMapView != null) {
                    startLocation();
                }
            }
        }, null, null);

        // The overlay is created here, before super.onMapReady and onRefresh, because the marker
        // and result handlers use it.
        overlay = new TMapEarthquakeOverlay(tencentMap);
        // Opens at zoom 6 centred on the stored user position, without animation.
        overlay.zoomTo(6f);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        overlay.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // An untagged marker is handled like the locate button. Tagged markers carry an
                // int index into the overlay's items.
                if (marker.getTag() == null) {
                    if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if (mMapView != null) {
                        startLocation();
                    }
                } else {
                    Earthquake poiItem = overlay.getPoiItem((int) marker.getTag());
                    // The detail screen gets the id, the fromid and the whole item as JSON.
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                            .putExtra("id", poiItem.getId()).putExtra("fromid", poiItem.getFromid())
                            .putExtra("earthquake", GsonUtils.toJson(poiItem)));
                }
                // Returning true consumes the click, so the map's default marker behaviour does
                // not run.
                return true;
            }
        });
        super.onMapReady(tencentMap);

        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location2) {
        // Redraws the user's marker with the false flag and hides any earlier location error tip.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location2) {
        // Refreshes only when no request is running, then pans the camera to the new fix with
        // animation.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location2.getLatitude(), location2.getLongitude())));
        }
    }

    @Override
    public void onLocationError(String errorTips, View.OnClickListener onClickListener) {
        super.onLocationError(errorTips, onClickListener);
        // Shows the error text and wires its tap to the given listener, for example to retry.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, errorTips);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    public void onRefresh() {
        // Response handling touches the activity and views, so nothing is sent once it is
        // destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // String concatenation turns the coordinates into request parameters, for example 39.9
        // becomes "39.9".
        String lng = LocationUtils2.getUserLng(activity) + "";
        String lat = LocationUtils2.getUserLat(activity) + "";
        // Sends an empty first argument, the five filters, lat and lng, then 200 and 1 as the last
        // two arguments.
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, 200, 1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> event) throws Throwable {
                onEventMainThread(event, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // On failure an empty event is passed on, so old markers are removed and the tips
                // redrawn before the error is logged.
                onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<Earthquake>(), null), 1);
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Earthquake> event, int page) {
        // A response can arrive after the fragment is detached, when views and getString are no
        // longer usable.
        if (!isAdded()) {
            return;
        }
        boolean hasEvent = event != null;
        if (hasEvent) {
            if (event.extra instanceof JsonObject) {
                serverTime = GsonUtils.get((JsonObject) event.extra, "serverTime", "");
                // Keeps only the second space-separated token, so "X 12:30:00" becomes "12:30:00".
                if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                    serverTime = serverTime.split(" ")[1];
                }
                String lat = GsonUtils.get((JsonObject) event.extra, "lat", "0");
                String lng = GsonUtils.get((JsonObject) event.extra, "lng", "0");
                // The server's coordinates, defaulting to "0", are stored only when the user's own
                // fail checkLatLng. parseDouble throws NumberFormatException on a non-numeric
                // value.
                if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                    LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
                }
            }
            // The order is: tips, user marker, clear old markers, add new ones. An empty list
            // leaves no earthquake markers on the map.
            showFilterTips();
            overlay.showMyLocation(activity);
            overlay.removeMarkersFromMap();
            overlay.addMarkersToMap(activity, event.list);
        }
    }

    public void showFilterTips() {
        boolean offLine = TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0");
        if (!offLine) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            // Builds "label：" followed by four filter texts and the city, joined by commas. The
            // time line is filled only when serverTime is non-empty.
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel) + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl) + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel) + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl) + "," + cityl);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, !TextUtils.isEmpty(serverTime) ? getString(R.string.earthquake_filter_tips_time) + "：" + serverTime : "");
        } else {
            // When offline the layout is hidden, and its text is built from the labels for empty
            // values without the city.
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, ""));
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog() {
        // The request code 3001 must match the check in onActivityResult.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel).putExtra("magl", magl)
                .putExtra("timel", timel).putExtra("statusl", statusl)
                .putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only accepted results with data change the filters. getStringExtra gives null for an
        // absent key, which then becomes the stored field value.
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
    public void onDestroy() {
        super.onDestroy();
        // The overlay is null if the map never became ready.
        if (overlay != null) {
            overlay.removeMarkersFromMap();
        }
    }
}
