/*
 * Searches for refuge points near the user's stored location and shows them as map markers, with
 * an info card for whichever marker is tapped. onMapReady sets up the map views, the overlay, the
 * location button and the marker-click handler, then calls onRefresh. onRefresh sends the search
 * and passes results to onEventMainThread, which clears the old markers and adds the new ones. The
 * disposable field holds the running request, so a new search cancels the old one and location
 * updates start a search only when none is running. currentPosition holds the index of the
 * highlighted marker so its icon can be reset when another marker is tapped.
 */
package cn.drabevex.earthquake.map.lkmap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.lkmap.overlay.LKMapToolRefugeOverlay;
import cn.drabevex.earthquake.ui.tool.ToolRefuge;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.MapUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class LKMapToolRefugeFragment extends LKMapBaseFragment {
    private TitleBar mTitleBar;
    private LKMapToolRefugeOverlay overlay;
    private View mMapInfoLayout;
    /**
     * Index of the marker that has the highlighted icon; set back to 0 whenever the markers are
     * redrawn.
     */
    private int currentPosition;

    /**
     * Subscription of the latest refuge search; a live value means a request is still in flight.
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
        mTitleBar.setTitle(R.string.tool_refuge);
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh runs only when ClickUtils.isFastClick() returns true.
                if (ClickUtils.isFastClick()) {
                    LKMapToolRefugeFragment.this.onRefresh();
                }
            }
        });
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
    }

    @Override
    public void onMapReady(LKMap map) {
        FrameLayout mapLayout = ViewFindUtils.findView(view, R.id.map_map_layout);
        mapLayout.addView(mMapView);
        // Location button: if the stored coordinates pass checkLatLng, the map recenters on them;
        // otherwise a new location request starts.
        addMapController(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if (mMapView != null) {
                    startLocation();
                }
            }
        }, null, null);

        FrameLayout mapInfoLayout = ViewFindUtils.findView(view, R.id.map_controller_ad_layout);
        mapInfoLayout.setVisibility(View.VISIBLE);
        mapInfoLayout.setBackgroundResource(android.R.color.transparent);
        // The info card is inflated once and kept in mMapInfoLayout; each marker tap fills it in
        // again.
        mapInfoLayout.addView(mMapInfoLayout = LayoutInflater.from(activity).inflate(R.layout.tool_refuge_map_info_item, mapInfoLayout, false));

        overlay = new LKMapToolRefugeOverlay(map);
        // Starts at zoom 14 on the stored user position, without animation, before any results
        // arrive.
        overlay.zoomTo(14);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        overlay.setOnMarkerClickListener(new LKMap.OnMarkerClickListener() {
            @Override
            public void onOverlayClick(Marker marker) {
                // A marker with no extend data is handled like the location button: it recenters
                // on the user or starts locating.
                if (marker.getExtendData() == null) {
                    if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if (mMapView != null) {
                        startLocation();
                    }
                    return;
                }
                // Extend data holds the marker's index into the overlay's POI list; the same index
                // is stored in currentPosition.
                final ToolRefuge item = overlay.getPoiItem((int) marker.getExtendData());
                mMapInfoLayout.setVisibility(View.VISIBLE);
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_name, "" + item.getName());
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_address, "" + item.getAddress());
                // Built as prefix + distance + unit; a distance of 350 gives the distance string,
                // then 350, then the meter string.
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_distance, getString(R.string.tool_refuge_distance) + item.getDistance() + getString(R.string.unit_meter));
                // The phone button appears only when the refuge has a non-empty tel value.
                ViewFindUtils.setVisible(mMapInfoLayout, R.id.tool_refuge_map_info_tel, !TextUtils.isEmpty(item.getTel()));
                ViewFindUtils.setOnClickListener(mMapInfoLayout, R.id.tool_refuge_map_info_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMapInfoLayout.setVisibility(View.GONE);
                    }
                });
                ViewFindUtils.setOnClickListener(mMapInfoLayout, R.id.tool_refuge_map_info_tel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String tel = item.getTel();
                        if (!TextUtils.isEmpty(tel)) {
                            // Several numbers are split on ";", so "A;B" opens a dialog with two
                            // entries, and picking one dials "tel:" plus that entry.
                            if (tel.contains(";")) {
                                final String[] list = tel.split(";");
                                EasyAlertDialogFragment.newInstance().title(R.string.tool_refuge_tel).items(list, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                        EasyTypeAction.startAction(activity, "", "action", "tel:" + list[which]);
                                    }
                                }).show(activity);
                            } else {
                                EasyTypeAction.startAction(activity, "", "action", "tel:" + tel);
                            }
                        }
                    }
                });
                ViewFindUtils.setOnClickListener(mMapInfoLayout, R.id.tool_refuge_map_info_go_map, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The last argument is 0 when the distance is above 1000 and 2 otherwise,
                        // so 1500 gives 0 and 800 gives 2.
                        MapUtils.goToMapApp(activity, item.getName(), item.getLat(), item.getLng(), item.getDistance() > 1000 ? 0 : 2);
                    }
                });
                overlay.moveCamera(item.getLat(), item.getLng(), true);
                // The tapped marker gets the highlighted icon, and the previous one gets its
                // normal icon back unless the same marker was tapped again.
                marker.setIcon(overlay.getCurrentMarkerOptions(activity, item).getIcon());
                if (currentPosition != (int) marker.getExtendData()) {
                    overlay.getMarkerItem(currentPosition).setIcon(overlay.getMarkerOptions(activity, currentPosition).getIcon());
                }
                // Recorded after the reset above, so the next tap restores this marker's normal
                // icon.
                currentPosition = (int) marker.getExtendData();
            }
        });

        // Called after the overlay and listeners exist, so the base setup runs with them in place.
        super.onMapReady(map);

        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);

        // First search, centred on the stored user position.
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Redraws the user position through the two-argument form and hides any earlier location
        // error tip.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // A new location fix starts a search only if no request is pending, so it does not cancel
        // a search already running.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String error, View.OnClickListener listener) {
        super.onLocationError(error, listener);
        // Shows the error text in the tip view and makes tapping the tip run the given listener.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, listener);
    }

    public void onRefresh() {
        // Returns early when the activity is destroyed, so no request is sent.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        // Disposing the previous request stops its late result from replacing the markers of this
        // newer search.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates are sent as strings made by concatenation; 200 and 1 are passed on to
        // refugeSearch as they stand.
        final String lng = LocationUtils2.getUserLng(activity) + "";
        final String lat = LocationUtils2.getUserLat(activity) + "";
        disposable = EarthquakeHttpClient.refugeSearch(activity, lat, lng, 200, 1).observeToEasyList(ToolRefuge.class).subscribe(new Consumer<EasyListEvent<ToolRefuge>>() {
            @Override
            public void accept(EasyListEvent<ToolRefuge> easyListEvent) throws Throwable {
                onEventMainThread(easyListEvent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Failures are only logged, so the markers already on the map stay as they were.
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void onEventMainThread(EasyListEvent<ToolRefuge> list) {
        // Results are dropped if the fragment is no longer added or the event is null.
        if (!isAdded() || null == list) {
            return;
        }
        if (list.extra instanceof JsonObject) {
            String lat = GsonUtils.get((JsonObject) list.extra, "lat", "0");
            String lng = GsonUtils.get((JsonObject) list.extra, "lng", "0");
            // When the stored position fails checkLatLng, the lat/lng from the response extra
            // replace it; a missing key falls back to "0".
            if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
            }
        }

        overlay.showMyLocation(activity);
        // Old markers are removed and the highlight index is reset before the new list is added,
        // so currentPosition never points into the old set.
        overlay.removeMarkersFromMap();
        currentPosition = 0;

        overlay.addMarkersToMap(activity, list.list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Markers are removed on destroy only if onMapReady created the overlay.
        if (overlay != null) {
            overlay.removeMarkersFromMap();
        }
    }
}
