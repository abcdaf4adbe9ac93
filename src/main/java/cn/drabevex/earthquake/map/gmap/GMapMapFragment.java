/*
 * Shows earthquakes on a Google map, filtered by range, magnitude, time, status and city values.
 * The filter values are loaded when the view is created, changed by EarthquakeFilterActivity
 * through onActivityResult, and summed up in a tips bar along with the server time. onMapReady
 * creates the overlay, centers the map on the stored user location and starts the first list
 * request. The location callbacks and onEventMainThread use that overlay, so they rely on
 * onMapReady having run first. A single Disposable tracks the pending request, and each refresh
 * disposes the previous one before starting again.
 */
package cn.drabevex.earthquake.map.gmap;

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
import cn.drabevex.earthquake.map.gmap.overlay.GMapEarthquakeOverlay;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

public class GMapMapFragment extends GMapBaseFragment {
    private TitleBar mTitleBar;
    private GMapEarthquakeOverlay overlay;
    /**
     * Current filter values. They start from EarthquakeUtils, are replaced by the filter screen's
     * result, are sent with every list request and are shown in the tips bar.
     */
    private String rangel;
    private String magl;
    private String timel;
    private String statusl;
    private String cityl;
    /**
     * Time part of the last response's serverTime, shown in the tips bar when it is not empty.
     */
    private String serverTime;
    /**
     * The pending list request. onRefresh disposes it before starting a new one, and
     * onLocation2Get only refreshes when none is pending.
     */
    private Disposable disposable;
    /**
     * Filter button in the title bar, shown or hidden in onResume according to the
     * "preload_success" preference.
     */
    private View riehgtAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);

        // Filters start from the values EarthquakeUtils returns for this activity.
        this.rangel = EarthquakeUtils.getRangelValue(activity);
        this.magl = EarthquakeUtils.getMaglValue(activity);
        this.timel = EarthquakeUtils.getTimelValue(activity);
        this.statusl = EarthquakeUtils.getStatuslValue(activity);
        this.cityl = EarthquakeUtils.getCitylValue(activity);

        mTitleBar.setTitle(R.string.tool_map);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));
        // Tapping the title bar refreshes only when ClickUtils.isFastClick returns true, which
        // throttles repeated taps.
        mTitleBar.setOnClickListener(new View.OnClickListener() {                //点击刷新
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    onRefresh();
                }
            }
        });
        //筛选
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
        // The preference defaults to "1", so only a stored "0" hides the filter button.
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            riehgtAction.setVisibility(View.VISIBLE);
        } else {
            riehgtAction.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        //地图容器
        FrameLayout mapLayout = ViewFindUtils.findView(view, R.id.map_map_layout);
        // The map view comes from the base fragment and is placed into this layout's container.
        mapLayout.addView(mMapView);
        //地图右侧控制
        addMapController(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to the stored location if it is valid, otherwise starts locating.
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if (mMapView != null) {
                    startLocation();
                }
            }
        }, null, null);
        //地图标注Overlay
        overlay = new GMapEarthquakeOverlay(map);
        // Zoom and camera are set before any markers load, centered on the stored user
        // coordinates.
        overlay.zoomTo(6);//地图默认缩放等级
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        //地图Marker点击事件
        overlay.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Untagged markers act like the location button. Tagged markers open the
                // earthquake detail.
                if (marker.getTag() == null) {
                    if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if (mMapView != null) {
                        startLocation();
                    }
                    return true;
                }
                // The tag must be an Integer index into the overlay's point list, because it is
                // unboxed and used to fetch the item.
                int tag = (int) marker.getTag();
                Earthquake poiItem = (Earthquake)overlay.getPoiItem(tag);
                // The detail screen gets the id, fromid and the whole item as JSON.
                activity.startActivity(new Intent(activity, EarthquakeDetailActivity.class).putExtra("id", poiItem.getId()).putExtra("fromid", poiItem.getFromid()).putExtra("earthquake", GsonUtils.toJson(poiItem)));
                return true;
            }
        });
        super.onMapReady(map);
        //加载数据
        onRefresh();
    }

    @Override
    public void onLocation2Changed(Location2 location2) {
        // Redraws the user location on each change and hides the error tip now that a fix has
        // arrived.
        overlay.showMyLocation(activity,false);
        ViewFindUtils.setVisible(view,R.id.earthquake_location_error_tips,false);
    }

    @Override
    public void onLocation2Get(Location2 location2) {
        // The first fix refreshes the list only when no request is pending, so a request already
        // in progress is not cancelled.
        if(disposable==null||disposable.isDisposed()){
            onRefresh();
        }
        if(mMap!=null) {
            // newLatLng pans to the fix and keeps the current zoom.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location2.getLatitude(), location2.getLongitude())));
        }
    }

    @Override
    public void onLocationError(String error, View.OnClickListener clickListener) {
        super.onLocationError(error, clickListener);
        // The error tip shows the message and runs the supplied listener when tapped.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, clickListener);
    }

    public void onRefresh() {
        // Nothing is requested once the activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if(disposable!=null&&!disposable.isDisposed()){
            disposable.dispose();
        }
        // Coordinates become strings by concatenation, so 39.9 is sent as "39.9".
        String userLng = "" + LocationUtils2.getUserLng(activity);
        String userLat = "" + LocationUtils2.getUserLat(activity);
        disposable = EarthquakeHttpClient.list(activity, "", rangel, magl, timel, statusl, cityl, userLat, userLng, 200, 1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> earthquakeEasyListEvent) throws Throwable {
                onEventMainThread(earthquakeEasyListEvent, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // On error an empty list event is handled as a normal result, so existing markers
                // are cleared and the tips are redrawn.
                onEventMainThread(new EasyListEvent<Earthquake>(0, "", new ArrayList<Earthquake>(), null), 1);
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void onEventMainThread(EasyListEvent<Earthquake> event, int httpCode) {
        // Responses that arrive after the fragment has left its activity are dropped.
        if (!isAdded()) {
            return;
        }
        if (event != null) {
            if(event.extra instanceof JsonObject){
                this.serverTime = GsonUtils.get((JsonObject)event.extra, "serverTime", "");
                // Only the piece after the first space is kept, so a value of the form "<date>
                // 12:30:00" becomes "12:30:00".
                if (!TextUtils.isEmpty(this.serverTime) && this.serverTime.contains(" ")) {
                    String[] serverTimeData = this.serverTime.split(" ");
                    this.serverTime = serverTimeData[1];
                }
                String lat = GsonUtils.get((JsonObject)event.extra, "lat", "0");
                String lng = GsonUtils.get((JsonObject)event.extra, "lng", "0");
                // Server lat/lng (default "0") become the user location only when the stored one
                // is invalid. A non-numeric value makes parseDouble throw.
                if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                    LocationUtils2.setUserLat(activity,  Double.parseDouble(lat));
                    LocationUtils2.setUserLng(activity,  Double.parseDouble(lng));
                }
            }

            showFilterTips();
            overlay.showMyLocation(activity);
            // Old markers are removed before the new ones are added, so a refresh replaces markers
            // instead of stacking them.
            overlay.removeMarkersFromMap();
            overlay.addMarkersToMap(activity, event.list);
        }
    }

    public void showFilterTips() {
        String filterTips;
        String filterTipsTime = "";
        // When preload has not failed, the tips show the real filter and city. Otherwise the bar
        // is hidden and its text is built from empty values, without city or time.
        if (!TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0")) {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, true);
            filterTips = getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, this.rangel) + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, this.magl) + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, this.timel) + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, this.statusl) + "," + this.cityl;
            filterTipsTime = TextUtils.isEmpty(this.serverTime) ? "" : getString(R.string.earthquake_filter_tips_time) + "：" + this.serverTime;
        } else {
            ViewFindUtils.setVisible(view, R.id.earthquake_filter_tips_layout, false);
            filterTips = getString(R.string.earthquake_filter_tips) + "：" + EarthquakeUtils.getTextByValue(activity, R.array.rangel_data_text, R.array.rangel_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.magl_data_text, R.array.magl_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.timel_data_text, R.array.timel_data_value, "") + "," + EarthquakeUtils.getTextByValue(activity, R.array.statusl_data_text, R.array.statusl_data_value, "");
        }
        ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips, filterTips);
        ViewFindUtils.setTextFt(view, R.id.earthquake_filter_tips_time, filterTipsTime);
    }

    public void showFilterDialog() {
        // Request code 3001 is matched in onActivityResult to read the chosen filters back.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("rangel", this.rangel)
                .putExtra("magl", this.magl)
                .putExtra("timel", this.timel)
                .putExtra("statusl", this.statusl)
                .putExtra("cityl", this.cityl)
                , 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data changes the filters, so cancelling keeps the current ones.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            this.rangel = data.getStringExtra("rangel");
            this.magl = data.getStringExtra("magl");
            this.timel = data.getStringExtra("timel");
            this.statusl = data.getStringExtra("statusl");
            this.cityl = data.getStringExtra("cityl");
            // Tips are updated right away, then the list is requested again with the new filters.
            showFilterTips();
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // overlay is still null if the map never became ready, hence the check.
        if (overlay != null) {
            overlay.removeMarkersFromMap();
        }
    }
}
