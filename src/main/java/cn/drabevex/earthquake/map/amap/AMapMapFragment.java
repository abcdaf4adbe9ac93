/*
 * Shows earthquakes on an AMap map as markers around the user's stored location, filtered by five
 * values that can be changed on a separate filter screen. The filter values are read from
 * EarthquakeUtils when the view is created and are replaced from the filter screen's result, which
 * also triggers a new fetch. onRefresh starts the list request and keeps its Disposable, so a
 * newer request cancels an older one. Success and failure both go to onEventMainThread, which
 * updates the filter summary, may store a location supplied by the server, and rebuilds all
 * markers. The overlay is built in onMapReady, which then runs the first refresh.
 */
package cn.drabevex.earthquake.map.amap;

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
import cn.drabevex.earthquake.map.amap.overlay.AMapEarthquakeOverlay;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class AMapMapFragment extends AMapBaseFragment {
    /**
     * The five filter values rangel, magl, timel, statusl and cityl are sent with every list
     * request and to the filter screen; only a successful filter result replaces them.
     */
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;
    private TitleBar mTitleBar;
    private View riehgtAction;
    private AMapEarthquakeOverlay overlay;
    /**
     * Holds only the text after the first space of the response's serverTime extra; it is shown in
     * the filter tips while non-empty.
     */
    private String serverTime;
    /**
     * The list request in flight: onRefresh disposes it before starting another, and
     * onLocation2Get checks it so that a location fix does not cancel a running fetch.
     */
    private Disposable disposable;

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
        // A title bar click refreshes only when ClickUtils.isFastClick() returns true for that
        // click.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    AMapMapFragment.this.onRefresh();
                }
            }
        });
        showPolicyTips(false);
        riehgtAction = mTitleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_filter) {

            @Override
            public void performAction(View view) {
                AMapMapFragment.this.showFilterDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showFilterTips();
        // The filter action is hidden only when the stored preload_success value is exactly "0"; a
        // missing key reads as "1", so the action is shown by default. showFilterTips uses the
        // same test.
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            riehgtAction.setVisibility(View.VISIBLE);
        } else {
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(AMap map) {
        // The map view is attached to map_map_layout only once the map is ready. The controller's
        // click recentres on the stored location when checkLatLng accepts it, and otherwise starts
        // locating.
        FrameLayout mapLayout = ViewFindUtils.findView(view, R.id.map_map_layout);
        mapLayout.addView(mMapView);
        addMapController(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if(mMapView != null) {
                    AMapMapFragment.this.startLocation();
                }
            }
        }, null, null);
        // The overlay must exist before the marker listener and onRefresh run, because both use it
        // without a null check; it starts at zoom 6 over the stored user location.
        overlay = new AMapEarthquakeOverlay(map);
        overlay.zoomTo(6);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        overlay.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker with no attached object is handled like the location button. Any other
                // marker carries an int index into the overlay's items, and its earthquake opens
                // the detail screen with id, fromid and the whole item as JSON. Returning true
                // marks the click as handled.
                if(marker.getObject() == null) {
                    if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if(mMapView != null) {
                        AMapMapFragment.this.startLocation();
                    }
                } else {
                    Earthquake earthquake = overlay.getPoiItem((int) marker.getObject());
                    activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class)
                            .putExtra("id", earthquake.getId())
                            .putExtra("fromid", earthquake.getFromid())
                            .putExtra("earthquake", GsonUtils.toJson(earthquake)));
                }
                return true;
            }
        });
        // The base class's map setup runs only after the overlay and listeners exist, and the
        // first fetch follows.
        super.onMapReady(map);
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Each location update moves the user's marker and hides any earlier location error tip.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // A refetch starts only when no request is pending. The camera then animates to the new
        // fix when mMap is set.
        if(disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    @Override
    public void onLocationError(String errorTip, View.OnClickListener errorTipClickListener) {
        super.onLocationError(errorTip, errorTipClickListener);
        // The error tip shows the given text and uses the given listener, for example to retry or
        // to open settings.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, errorTip);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, errorTipClickListener);
    }

    public void onRefresh() {
        // Once the activity is destroyed no request is made, so no result arrives for a dead
        // screen.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates are sent as text built by concatenation; for example, a stored 39.9 becomes
        // "39.9".
        String lng = LocationUtils2.getUserLng(activity) + "";
        String lat = LocationUtils2.getUserLat(activity) + "";
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, lat, lng, 200, 1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
                    @Override
                    public void accept(EasyListEvent<Earthquake> event) throws Throwable {
                        AMapMapFragment.this.onEventMainThread(event, 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        // On failure an empty list is passed through the same handler, so the old
                        // markers are cleared rather than left stale, and the error is logged.
                        AMapMapFragment.this.onEventMainThread(new EasyListEvent<>(0, "", new ArrayList<Earthquake>(), null), 1);
                        LogUtils.e(e, e.getMessage());
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<Earthquake> event, int from) {
        // Results that arrive after the fragment is detached, or null events, are dropped before
        // any view or overlay access.
        if (!isAdded() || event == null) {
            return;
        }
        // The extra is read only when it is a JsonObject. From a serverTime such as "x 12:30:00",
        // only "12:30:00" is kept; with more spaces, only the second token survives.
        if (event.extra instanceof JsonObject) {
            serverTime = GsonUtils.get(((JsonObject) event.extra), "serverTime", "");
            if(!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                serverTime = serverTime.split(" ")[1];
            }
            String lat = GsonUtils.get(((JsonObject) event.extra), "lat", "0");
            String lng = GsonUtils.get(((JsonObject) event.extra), "lng", "0");
            // The server's lat and lng, each defaulting to "0", fill in the stored location only
            // when the stored one fails checkLatLng. Double.parseDouble throws on text that is not
            // numeric.
            if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }
        showFilterTips();
        overlay.showMyLocation(activity);
        // Markers are rebuilt as a whole: every existing marker is removed before event.list is
        // added, so an empty list leaves the map bare.
        overlay.removeMarkersFromMap();
        overlay.addMarkersToMap(activity, event.list);
    }

    /**
     * Each filter value is turned into display text by EarthquakeUtils.getTextByValue, using a
     * pair of parallel text and value arrays, and cityl is appended as is. The time line appears
     * only while serverTime is non-empty. When preload_success is "0", the layout is hidden, its
     * text is built from empty values without the city, and the time line is cleared.
     */
    public void showFilterTips() {
        if(!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel) + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl) + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel) + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl) + ","
                    + cityl);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, !TextUtils.isEmpty(serverTime) ? getString(R.string.earthquake_filter_tips_time) + "：" + serverTime : "");
        } else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") + "," +
                    EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "") + "," +
                    EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "") + "," +
                    EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, ""));
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog() {
        // Request code 3001 must match the check in onActivityResult. The screen is started
        // through the host activity, so its result arrives at that activity first.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel)
                .putExtra("magl", magl)
                .putExtra("timel", timel)
                .putExtra("statusl", statusl)
                .putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filters are replaced only on RESULT_OK with data. getStringExtra returns null for
        // any extra that is absent, and that null then goes into the tips and the request.
        if(requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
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
        // The null check covers a fragment destroyed before onMapReady ever created the overlay.
        if(overlay != null) {
            overlay.removeMarkersFromMap();
        }
    }
}
