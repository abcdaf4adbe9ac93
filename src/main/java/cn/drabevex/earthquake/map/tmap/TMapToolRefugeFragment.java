/*
 * Shows refuge sites near the user on a Tencent map and lets the user call, navigate to or dismiss
 * a tapped site. onMapReady builds the overlay, info card and click handlers, then calls
 * onRefresh; onRefresh sends one refuge search and passes its result to onEventMainThread, which
 * redraws every marker. The overlay, the active Disposable and currentPosition are shared across
 * these callbacks. onRefresh, onEventMainThread and onLocation2Changed use the overlay, so they
 * rely on onMapReady having created it.
 */
package cn.drabevex.earthquake.map.tmap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.tmap.overlay.TMapToolRefugeOverlay;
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
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class TMapToolRefugeFragment extends TMapBaseFragment {
    private TitleBar mTitleBar;
    /**
     * Subscription of the latest refuge search. onRefresh disposes it before starting another, and
     * onLocation2Get checks it so a new search starts only when none is running.
     */
    private Disposable disposable;
    /**
     * Created in onMapReady; stays null until the map is ready, which is why onDestroy checks it.
     */
    private TMapToolRefugeOverlay overlay;
    /**
     * Info card for the tapped refuge. It is hidden by its delete button and shown again on the
     * next marker tap.
     */
    private View mMapInfoLayout;
    /**
     * Tag of the marker that currently shows the highlighted icon. It is reset to 0 after each
     * reload because the tags refer to the new list.
     */
    private int currentPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.tool_refuge);
        // Tapping the title bar reloads the list, but isFastClick must pass first, so rapid
        // repeated taps do not fire repeated searches.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                }
            }
        });
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
        showPolicyTips(true);
    }

    @Override
    public void onMapReady(TencentMap tencentMap) {
        FrameLayout mapContainer = (FrameLayout) ViewFindUtils.findView(view, R.id.map_map_layout);
        mapContainer.addView(mMapView);

        addMapController(mapContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the stored coordinates pass checkLatLng, the map centers on them; otherwise a
                // new location fix is requested. Nothing happens while mMapView is null.
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if (mMapView != null) {
                    startLocation();
                }
            }
        }, null, null);

        // The ad slot of the map controller is reused as a transparent host for the info card.
        final FrameLayout mapInfoLayout = (FrameLayout) ViewFindUtils.findView(view, R.id.map_controller_ad_layout);
        mapInfoLayout.setVisibility(View.VISIBLE);
        mapInfoLayout.setBackgroundResource(android.R.color.transparent);
        mMapInfoLayout = LayoutInflater.from(activity).inflate(R.layout.tool_refuge_map_info_item, mapInfoLayout, false);
        mapInfoLayout.addView(mMapInfoLayout);

        overlay = new TMapToolRefugeOverlay(tencentMap);
        // The map starts at zoom 14, centered on the stored user coordinates, with no animation.
        overlay.zoomTo(14.0f);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        overlay.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker without a tag is not a refuge entry and behaves like the location
                // button; returning true consumes the tap.
                if (marker.getTag() == null) {
                    if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if (mMapView != null) {
                        startLocation();
                    }
                    return true;
                }
                // The tag is an Integer index into the overlay's items, so the card and icons
                // below refer to that entry.
                final ToolRefuge item = overlay.getPoiItem((Integer) marker.getTag());
                mMapInfoLayout.setVisibility(View.VISIBLE);
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_name, "" + item.getName());
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_address, "" + item.getAddress());
                // Distance text is the prefix string, then the raw distance, then the meter unit;
                // a distance of 350 gives prefix + "350" + unit.
                ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_distance, getString(R.string.tool_refuge_distance) + item.getDistance() + getString(R.string.unit_meter));
                // The phone button is hidden when the entry has no number.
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
                        String tel = item.getTel();
                        if (!TextUtils.isEmpty(tel)) {
                            // Several numbers separated by semicolons open a picker. For example,
                            // "110;119" lists two entries, and the chosen one is dialed. A single
                            // number is dialed directly.
                            if (tel.contains(";")) {
                                final String[] list = tel.split(";");
                                EasyAlertDialogFragment.newInstance()
                                        .title(R.string.tool_refuge_tel)
                                        .items(list, new EasyAlertDialogFragment.OnClickListener() {
                                            @Override
                                            public void onClick(EasyAlertDialogFragment dialog, int position) {
                                                EasyTypeAction.startAction(activity, "", "action", "tel:" + list[position]);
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
                        // The last argument depends on distance: 1500 passes 0, while 800 or
                        // exactly 1000 passes 2.
                        MapUtils.goToMapApp(activity, item.getName(), item.getLat(), item.getLng(), item.getDistance() > 1000.0 ? 0 : 2);
                    }
                });
                overlay.moveCamera(item.getLat(), item.getLng(), true);
                // The tapped marker gets the highlighted icon, and the previously highlighted one
                // returns to its normal icon unless it is the same marker. The tapped tag is then
                // remembered for the next swap.
                marker.setIcon(overlay.getCurrentMarkerOptions(activity, item).getIcon());
                if (currentPosition != (Integer) marker.getTag()) {
                    overlay.getMarkerItem(currentPosition).setIcon(overlay.getMarkerOptions(activity, currentPosition).getIcon());
                }
                currentPosition = (Integer) marker.getTag();
                return true;
            }
        });

        // The base class runs only after the overlay and listeners exist.
        super.onMapReady(tencentMap);
        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
        // Initial load of nearby refuges once the map is ready.
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Each location update redraws the user's position, passing false to showMyLocation, and
        // hides any earlier location error tip.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // A fresh fix triggers a search only when no request is in flight, so repeated fixes do
        // not keep cancelling and restarting it.
        if (disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String error, View.OnClickListener mapClickListener) {
        super.onLocationError(error, mapClickListener);
        // The error tip shows the message, and tapping it runs the listener supplied with the
        // error.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, mapClickListener);
    }

    public void onRefresh() {
        // No request is sent for a destroyed activity.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates are turned into strings by concatenation; 39.9 becomes "39.9".
        final String myLng = "" + LocationUtils2.getUserLng(activity);
        final String myLat = "" + LocationUtils2.getUserLat(activity);
        // The arguments 200 and 1 are passed unchanged to the search, and the response is mapped
        // into a list event of ToolRefuge items.
        disposable = EarthquakeHttpClient.refugeSearch(activity, myLat, myLng, 200, 1)
                .observeToEasyList(ToolRefuge.class)
                .subscribe(new Consumer<EasyListEvent<ToolRefuge>>() {
                    @Override
                    public void accept(EasyListEvent<ToolRefuge> event) throws Throwable {
                        onEventMainThread(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Failures are only logged, so the map keeps whatever markers it already
                        // had.
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    public void onEventMainThread(EasyListEvent<ToolRefuge> event) {
        // The response can arrive after the fragment is detached, and then it is dropped.
        if (!isAdded() || event == null) {
            return;
        }
        // Coordinates in the response extra are saved only when the stored ones fail checkLatLng.
        // A missing key defaults to "0", which is stored as 0.0.
        if (event.extra instanceof JsonObject) {
            String userLat = GsonUtils.get((JsonObject) event.extra, "lat", "0");
            String userLng = GsonUtils.get((JsonObject) event.extra, "lng", "0");
            if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                LocationUtils2.setUserLat(activity, Double.parseDouble(userLat));
                LocationUtils2.setUserLng(activity, Double.parseDouble(userLng));
            }
        }
        overlay.showMyLocation(activity);
        // Old markers are removed before the new list is added, so refreshed results never stack
        // on top of earlier ones.
        overlay.removeMarkersFromMap();
        overlay.addMarkersToMap(activity, event.list);
        currentPosition = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Markers are cleared only if the map became ready and the overlay was built.
        if (overlay != null) {
            overlay.removeMarkersFromMap();
        }
    }
}
