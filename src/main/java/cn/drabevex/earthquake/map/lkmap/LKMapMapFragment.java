/*
 * Shows earthquakes as markers on an LK map, filtered by five criteria and centred on the user's
 * saved position. When the map is ready, onMapReady builds the overlay and calls onRefresh, which
 * cancels any running request and starts a new list request. Results, or an empty list on error,
 * go to onEventMainThread, which updates the filter tips and replaces every marker. The filter
 * screen is opened with request code 3001, and its result rewrites the five filter fields and
 * refreshes. onEventMainThread and onLocation2Changed use overlay without a null check, so they
 * rely on onMapReady having run first.
 */
package cn.drabevex.earthquake.map.lkmap;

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
import cn.drabevex.earthquake.map.lkmap.overlay.LKMapEarthquakeOverlay;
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
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdateFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class LKMapMapFragment extends LKMapBaseFragment {

    private TitleBar mTitleBar;
    /**
     * The filter button returned by the title bar; onResume shows or hides it from the
     * preload_success preference.
     */
    private View riehgtAction;

    /**
     * Created only in onMapReady and used for markers, camera moves and the user's location.
     */
    private LKMapEarthquakeOverlay overlay;

    /**
     * The five filter values below are read from EarthquakeUtils in onViewCreated, replaced by the
     * filter screen's result, and sent with every list request.
     */
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;
    /**
     * Only the part of the server's serverTime after its first space, shown in the time line of
     * the filter tips.
     */
    private String serverTime;

    /**
     * The running list request; onRefresh disposes it before starting another, and onLocation2Get
     * uses it to avoid refreshing while one is still open.
     */
    private Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);

        rangel = EarthquakeUtils.getRangelValue(activity);
        magl = EarthquakeUtils.getMaglValue(activity);
        timel = EarthquakeUtils.getTimelValue(activity);
        statusl = EarthquakeUtils.getStatuslValue(activity);
        cityl = EarthquakeUtils.getCitylValue(activity);

        mTitleBar.setTitle(R.string.tool_map);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the title bar reloads the list, but only when ClickUtils.isFastClick
                // returns true.
                if(ClickUtils.isFastClick()) {
                    onRefresh();
                }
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
        // A missing preference defaults to "1", so the filter button stays visible unless
        // preload_success is exactly "0".
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            riehgtAction.setVisibility(View.VISIBLE);
        } else {
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(final LKMap map) {
        FrameLayout mapLayout = (FrameLayout) ViewFindUtils.findView(view, R.id.map_map_layout);
        mapLayout.addView(mMapView);

        // The location button centres on the saved position when checkLatLng accepts it, and
        // otherwise starts locating.
        addMapController(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                    overlay.showMyLocation(activity);
                }else if(mMapView != null){
                    startLocation();
                }
            }
        }, null, null);

        overlay = new LKMapEarthquakeOverlay(map);
        // The first view is zoom level 6, centred on the saved user position.
        overlay.zoomTo(6);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        overlay.setOnMarkerClickListener(new LKMap.OnMarkerClickListener() {
            @Override
            public void onOverlayClick(Marker marker) {
                // A marker with no extend data is handled the same way as the location button and
                // opens no detail screen.
                if (marker.getExtendData() == null) {
                    if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                        overlay.showMyLocation(activity);
                    }else if(mMapView != null){
                        startLocation();
                    }
                    return;
                }

                // The extend data is an Integer index into the overlay's items; the detail screen
                // gets the item's id and fromid plus the whole item as JSON.
                Earthquake item = overlay.getPoiItem(((Integer) marker.getExtendData()));
                activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", item.getId())
                        .putExtra("fromid", item.getFromid()).putExtra("earthquake", GsonUtils.toJson(item)));
            }
        });
        // Runs after the overlay and listeners exist, and only then does the first refresh start.
        super.onMapReady(map);
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // Refreshes only when no request is open, so a location fix does not cancel a request that
        // is still loading.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
        if (mMap != null) {
            mMap.animateMapStatus(MapStatusUpdateFactory.buildUpdateByCenter(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    @Override
    public void onLocationError(String error, View.OnClickListener onClickListener) {
        super.onLocationError(error, onClickListener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    public void onRefresh() {
        // Ignores refreshes once the host activity is destroyed, for example after a late location
        // callback.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Coordinates become strings by concatenation, so 39.9 is sent as "39.9".
        String longtitude = "" + LocationUtils2.getUserLng(activity);
        String latitude = "" + LocationUtils2.getUserLat(activity);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Only the filters and coordinates vary between calls; the empty string, 200 and 1 are
        // fixed arguments.
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, latitude, longtitude, 200, 1)
                .subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> event) throws Throwable {
                LKMapMapFragment.this.onEventMainThread(event, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A failure is turned into an empty event, so old markers are removed and the tips
                // redrawn rather than left showing stale results.
                LKMapMapFragment.this.onEventMainThread(new EasyListEvent<Earthquake>(0, "", new ArrayList<Earthquake>(), null), 1);
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Earthquake> event, int method) {
        // Drops results that arrive after the fragment has been detached.
        if (!isAdded() || event == null) {
            return;
        }
        if (event.extra instanceof JsonObject) {
            serverTime = GsonUtils.get((JsonObject) event.extra, "serverTime", "");
            // With a value of the form "A B", only "B" is kept; any text after a second space is
            // dropped.
            if (!TextUtils.isEmpty(serverTime) && serverTime.contains(" ")) {
                serverTime = serverTime.split(" ")[1];
            }
            String lat = GsonUtils.get((JsonObject) event.extra, "lat", "0");
            String lng = GsonUtils.get((JsonObject) event.extra, "lng", "0");
            // The server's lat and lng, defaulting to "0", replace the saved position only when
            // that position fails checkLatLng; Double.parseDouble throws on text that is not a
            // number.
            if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }
        showFilterTips();
        overlay.showMyLocation(activity);
        // Markers are replaced as a whole rather than merged, so the map shows only the latest
        // result.
        overlay.removeMarkersFromMap();
        overlay.addMarkersToMap(activity, event.list);
    }

    public void showFilterTips() {
        // Uses the same preload_success test as onResume, so the tips and the filter button are
        // shown or hidden together.
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "："
                    + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, rangel) + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, magl)
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, timel)
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, statusl)
                    + "," + cityl);
            // The time line stays blank until a response has supplied serverTime.
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, !TextUtils.isEmpty(serverTime) ? (getString(R.string.earthquake_filter_tips_time) + "：" + serverTime) : "");
        } else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            // When hidden, the tip text is still built, from empty values and without the city.
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, getString(R.string.earthquake_filter_tips) + "："
                    + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") + ","
                    + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "")
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "")
                    + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, ""));
            ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, "");
        }
    }

    public void showFilterDialog() {
        // The request code 3001 must match the check in onActivityResult, or the chosen filters
        // are never applied.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", rangel).putExtra("magl", magl).putExtra("timel", timel)
                .putExtra("statusl", statusl).putExtra("cityl", cityl), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another code, a cancel or no data leave the filters unchanged.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra sets that filter to null, which is then passed to the tips and the
            // next request as is.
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
        // The overlay is null when the map never became ready, so there are no markers to remove.
        if (overlay != null) {
            overlay.removeMarkersFromMap();
        }
    }
}
