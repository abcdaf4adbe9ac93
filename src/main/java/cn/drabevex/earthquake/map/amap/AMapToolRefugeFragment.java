/*
 * Shows nearby refuge places on an AMap map around the user's stored coordinates and lets the user
 * inspect, call or navigate to one of them. onMapReady attaches the map, builds the info panel and
 * overlay, wires marker taps and then calls onRefresh. onRefresh requests the list for the stored
 * latitude and longitude and passes each result to onEventMainThread, which redraws the markers.
 * The overlay, the in-flight request and the highlighted marker index are shared across these
 * callbacks, and the overlay exists only once onMapReady has run.
 */
package cn.drabevex.earthquake.map.amap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.amap.overlay.AMapToolRefugeOverlay;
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class AMapToolRefugeFragment extends AMapBaseFragment {
    private TitleBar mTitleBar;

    /**
     * Detail panel for the tapped refuge, inflated in onMapReady; it is shown on a marker tap and
     * hidden again by its delete button.
     */
    private View mMapInfoLayout;
    /**
     * Holds the drawn markers and the refuge list; marker objects are int indexes into that list.
     */
    private AMapToolRefugeOverlay overlay;
    /**
     * The current search subscription; onRefresh replaces it and onLocation2Get checks it to avoid
     * starting a second request while one is running.
     */
    private Disposable disposable;
    /**
     * Index of the marker whose icon is highlighted; it is reset to 0 whenever the markers are
     * reloaded.
     */
    private int currentPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.tool_refuge);
        // Tapping the title bar reloads the list, but only when ClickUtils.isFastClick() returns
        // true.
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
    public void onMapReady(AMap map) {
        // The base class's map view is attached here, once the map is ready, rather than in
        // onCreateView.
        FrameLayout mapLayout = ViewFindUtils.findView(view, R.id.map_map_layout);
        mapLayout.addView(mMapView);
        // Location button: if the stored coordinates pass checkLatLng the overlay shows them,
        // otherwise a fresh location request starts; nothing happens without a map view.
        addMapController(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if(mMapView != null) {
                    startLocation();
                }
            }
        }, null, null);

        FrameLayout adLayout = ViewFindUtils.findView(view, R.id.map_controller_ad_layout);
        adLayout.setVisibility(View.VISIBLE);
        adLayout.setBackgroundResource(android.R.color.transparent);
        // The panel is inflated without attaching, then added to the ad layout, which is made
        // visible and transparent to host it.
        mMapInfoLayout = LayoutInflater.from(activity).inflate(R.layout.tool_refuge_map_info_item, adLayout, false);
        adLayout.addView(mMapInfoLayout);

        overlay = new AMapToolRefugeOverlay(map);
        // The first camera move goes to zoom 14 on the stored coordinates and passes false as the
        // last argument, whereas marker taps pass true.
        overlay.zoomTo(14);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        overlay.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                    public boolean onMarkerClick(Marker marker) {
                        // A marker with no object is handled the same way as the location button;
                        // every other marker carries the index of its refuge.
                        if(marker.getObject() == null) {
                            if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                                overlay.showMyLocation(activity);
                            } else if(mMapView != null) {
                                startLocation();
                            }
                        } else {
                            ToolRefuge item = overlay.getPoiItem((int)marker.getObject());
                            mMapInfoLayout.setVisibility(View.VISIBLE);
                            ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_name, item.getName() + "");
                            ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_network_address, item.getAddress() + "");
                            // The distance line is built as label, then the raw distance, then the
                            // meter unit string, e.g. a distance of 350 reads as label + "350" +
                            // unit.
                            ViewFindUtils.setTextFt(mMapInfoLayout, R.id.tool_refuge_map_info_distance, getString(R.string.tool_refuge_distance) + item.getDistance() + getString(R.string.unit_meter));
                            // The call button is shown only when the refuge has a non-empty phone
                            // field.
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
                                        // Several numbers separated by ';' are offered in a
                                        // picker, e.g. "110;120" gives two items and choosing the
                                        // second dials "tel:120"; a single number is dialed
                                        // directly.
                                        if (tel.contains(";")) {
                                            String[] list = tel.split(";");
                                            EasyAlertDialogFragment.newInstance()
                                                    .title(R.string.tool_refuge_tel)
                                                    .items(list, new EasyAlertDialogFragment.OnClickListener() {
                                                        @Override
                                                        public void onClick(EasyAlertDialogFragment fragment, int which) {
                                                            EasyTypeAction.startAction(activity, "", "action", "tel:" + list[which]);
                                                        }
                                                    })
                                                    .show(activity);
                                        } else {
                                            EasyTypeAction.startAction(activity, "", "action", "tel:" + tel);
                                        }
                                    }
                                }
                            });
                            ViewFindUtils.setOnClickListener(mMapInfoLayout, R.id.tool_refuge_map_info_go_map, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The last argument is 0 for distances over 1000 and 2
                                    // otherwise, e.g. 1500 gives 0 and 800 gives 2.
                                    MapUtils.goToMapApp(activity, item.getName(), item.getLat(), item.getLng(), item.getDistance() > 1000 ? 0 : 2);
                                }
                            });
                            overlay.moveCamera(item.getLat(), item.getLng(), true);
                            // The tapped marker gets the highlighted icon, the previously
                            // highlighted one is reset to its normal icon unless it is the same
                            // marker, and then its index is recorded.
                            marker.setIcon(overlay.getCurrentMarkerOptions(activity, item).getIcon());
                            if (currentPosition != (int)marker.getObject()) {
                                overlay.getMarkerItem(currentPosition).setIcon(overlay.getMarkerOptions(activity, currentPosition).getIcon());
                            }
                            currentPosition = (int)marker.getObject();
                        }
                        // Returning true marks the tap as handled, so AMap's own click behaviour
                        // does not run on top of this panel logic.
                        return true;
                    }
                });

        super.onMapReady(map);

        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);

        // Loads the first list as soon as the overlay exists.
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Each location update redraws the user's position and hides any earlier location error
        // tip.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // A refresh starts here only if no search is currently running.
        if(disposable == null || disposable.isDisposed()) {
            onRefresh();
        }
    }

    @Override
    public void onLocationError(String eMsg, View.OnClickListener listener) {
        super.onLocationError(eMsg, listener);
        // After the base handling, the error text is shown in the tip view and tapping it runs the
        // supplied listener.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, eMsg);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, listener);
    }

    public void onRefresh() {
        // Nothing is requested once the activity is destroyed.
        if(ActivityUtils.isDestroyed(activity)) return;
        // Cancelling the previous search means results from an older request can never overwrite a
        // newer one.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Coordinates are sent as strings made by concatenation, latitude first in the call, e.g.
        // 39.9 becomes "39.9".
        String userLng = LocationUtils2.getUserLng(activity) + "";
        String userLat = LocationUtils2.getUserLat(activity) + "";
        disposable = EarthquakeHttpClient.refugeSearch(activity, userLat, userLng, 200, 1)
                .observeToEasyList(ToolRefuge.class)
                .subscribe(new Consumer<EasyListEvent<ToolRefuge>>() {
                    @Override
                    public void accept(EasyListEvent<ToolRefuge> toolRefugeEasyListEvent) throws Throwable {
                        onEventMainThread(toolRefugeEasyListEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * 主线程监听
     * @param event 消息体
     */
    public void onEventMainThread(EasyListEvent<ToolRefuge> event) {
        // Results that arrive after the fragment is detached are dropped.
        if(!isAdded()) return;
        if (event != null) {
            // Coordinates in the response's extra object replace the stored ones only when the
            // stored pair fails checkLatLng; a missing key falls back to "0", and non-numeric text
            // makes Double.parseDouble throw.
            if(event.extra instanceof JsonObject) {
                String lat = GsonUtils.get((JsonObject)event.extra, "lat", "0");
                String lng = GsonUtils.get((JsonObject)event.extra, "lng", "0");
                if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                    LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
                }
            }
            // The markers are replaced wholesale, so indexes restart and currentPosition goes back
            // to 0 to match.
            overlay.showMyLocation(activity);
            overlay.removeMarkersFromMap();
            overlay.addMarkersToMap(activity, event.list);
            currentPosition = 0;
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
