/*
 * Shows refuge points around the user's stored location as markers on a Google map, with a detail
 * panel for the tapped one. onMapReady adds the map controls, puts the info panel inside the ad
 * layout, creates the overlay and then calls onRefresh. onRefresh cancels any pending search and
 * asks the server for refuges near the stored latitude and longitude. Each result goes to
 * onEventMainThread, which may fill in the stored location from the response and redraws every
 * marker. Marker taps fill the panel and swap icon sizes, using currentPosition to track the
 * enlarged one. The overlay stays null until onMapReady, so the location callbacks check it first.
 */
package cn.drabevex.earthquake.map.gmap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.gmap.overlay.GMapToolRefugeOverlay;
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class GMapToolRefugeFragment extends GMapBaseFragment {

    private GMapToolRefugeOverlay overlay;
    private Disposable disposable;

    private TitleBar mTitleBar;
    private View mMapInfoLayout;
    /**
     * Marker tag index of the refuge currently drawn with the enlarged icon; it is reset to 0
     * whenever the markers are reloaded.
     */
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.tool_refuge);

        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping the title bar reloads refuges only when ClickUtils.isFastClick() returns
                // true.
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                }
            }
        });

        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        final FrameLayout mapLayout = (FrameLayout) ViewFindUtils.findView(view, R.id.map_map_layout);
        mapLayout.addView(mMapView);

        addMapController(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored coordinates that pass checkLatLng are enough to recenter on the user;
                // otherwise a new fix is requested through startLocation.
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if (mMapView != null) {
                    startLocation();
                }
            }
        }, null, null);

        final FrameLayout adLayout = (FrameLayout) ViewFindUtils.findView(view, R.id.map_controller_ad_layout);
        adLayout.setVisibility(View.VISIBLE);
        adLayout.setBackgroundResource(android.R.color.transparent);
        mMapInfoLayout = LayoutInflater.from(activity).inflate(R.layout.tool_refuge_map_info_item, adLayout, false);
        adLayout.addView(mMapInfoLayout);

        overlay = new GMapToolRefugeOverlay(map);
        // Zoom and center on the stored location before any refuge data arrives, so the map opens
        // on the search area.
        overlay.zoomTo(14);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        overlay.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // An untagged marker has no refuge to look up, so tapping it acts like the
                // location button; returning true stops the map's default marker handling.
                if (marker.getTag() == null) {
                    if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if (mMapView != null) {
                        startLocation();
                    }
                    return true;
                }

                // The tag is cast to int and used as the index for getPoiItem and, below, for
                // getMarkerItem and getMarkerOptions.
                final ToolRefuge item = overlay.getPoiItem((int) marker.getTag());

                mMapInfoLayout.setVisibility(View.VISIBLE);
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_name, "" + item.getName());
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_address, "" + item.getAddress());
                // Builds the distance line as label + raw distance + unit, e.g. a distance of 350
                // reads as the label text, then 350, then the meter unit string.
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_distance, getString(R.string.tool_refuge_distance) + item.getDistance() + getString(R.string.unit_meter));
                // The call button is hidden when the refuge has no phone text, which keeps the
                // empty branch of the click handler out of reach.
                ViewFindUtils.setVisible(mMapInfoLayout, R.id.tool_refuge_map_info_tel, !TextUtils.isEmpty(item.getTel()));

                // Listeners are set again on every tap so that each closure captures the refuge
                // that was just selected.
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
                            // Several numbers separated by ";" are offered in a chooser; for
                            // "A;B", picking the second entry starts the "tel:B" action, while a
                            // single number is dialed directly.
                            if (tel.contains(";")) {
                                final String[] list = tel.split(";");
                                EasyAlertDialogFragment.newInstance().title(R.string.tool_refuge_tel).items(list, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int item) {
                                        EasyTypeAction.startAction(activity, "", "action", "tel:" + list[item]);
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
                        // The last argument is 0 when the distance is over 1000 and 2 otherwise;
                        // 1500 gives 0, while exactly 1000 gives 2.
                        MapUtils.goToMapApp(activity, item.getName(), item.getLat(), item.getLng(), item.getDistance() > 1000 ? 0 : 2);
                    }
                });

                overlay.moveCamera(item.getLat(), item.getLng(), true);
                // Enlarge the tapped marker, then shrink the previously selected one back to
                // normal. The comparison must run before currentPosition is overwritten; tapping
                // the same marker again only reapplies the large icon.
                marker.setIcon(overlay.getCurrentMarkerOptions(activity, item).getIcon());
                if (currentPosition != (int) marker.getTag()) {
                    overlay.getMarkerItem(currentPosition).setIcon(overlay.getMarkerOptions(activity, currentPosition).getIcon());
                }
                currentPosition = (int) marker.getTag();

                return true;
            }
        });

        super.onMapReady(map);

        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);

        // First load, made once the overlay exists so the result can be drawn.
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 position) {
        // Location fixes can arrive before the map is ready, when overlay is still null.
        if (overlay != null) {
            overlay.showMyLocation(activity, false);
        }
        // A fresh fix clears any error tip left by onLocationError.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 lastPosition) {
        // Refresh only when no search is in flight, so a location fix does not cancel a pending
        // request.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String err, View.OnClickListener listener) {
        super.onLocationError(err, listener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, err);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, listener);
    }

    /**
     * Does nothing once the activity is destroyed. Any pending request is disposed first, so only
     * the latest search can update the markers. Errors are only logged, which leaves the existing
     * markers in place.
     */
    public void onRefresh() {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates go to the server as decimal strings, e.g. 39.9 becomes "39.9".
        String lng = "" + LocationUtils2.getUserLng(activity);
        String lat = "" + LocationUtils2.getUserLat(activity);
        disposable = EarthquakeHttpClient.refugeSearch(activity, lat, lng, 200, 1)
                .observeToEasyList(ToolRefuge.class)
                .subscribe(new Consumer<EasyListEvent<ToolRefuge>>() {
                    @Override
                    public void accept(EasyListEvent<ToolRefuge> event) throws Throwable {
                        onEventMainThread(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Throwable {
                        LogUtils.e(e, e.getMessage());
                    }
                });
    }

    /**
     * Ignores null events and events that arrive after the fragment is detached.
     */
    public void onEventMainThread(EasyListEvent<ToolRefuge> event) {
        if (isAdded() && event != null) {
            if (event.extra instanceof JsonObject) {
                String lat = GsonUtils.get(((JsonObject) event.extra), "lat", "0");
                String lng = GsonUtils.get(((JsonObject) event.extra), "lng", "0");

                // The server's lat and lng replace stored coordinates only when those fail
                // checkLatLng; a missing key falls back to "0", and a non-numeric value makes
                // parseDouble throw.
                if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                    LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
                }
            }

            // Without a map, the stored location may still have been updated, but there is nothing
            // to draw on.
            if (overlay == null) {
                return;
            }
            overlay.showMyLocation(activity);
            // Old markers are removed before new ones are added so repeated refreshes do not stack
            // duplicates. currentPosition is reset because the old index referred to the removed
            // markers.
            overlay.removeMarkersFromMap();
            overlay.addMarkersToMap(activity, event.list);
            currentPosition = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // overlay is null if the map never became ready.
        if (overlay != null) {
            overlay.removeMarkersFromMap();
        }
    }
}
