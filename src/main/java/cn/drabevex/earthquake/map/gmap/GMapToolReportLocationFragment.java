/*
 * Shows one earthquake report on Google Maps once the map is ready. onViewCreated reads the report
 * id and sets up the title bar. onMapReady then builds the overlay, places the camera on the
 * stored user position and posts a detail request. A successful response fills toolReport and
 * draws the quake marker, the reporter's place and a line from the user. The location callbacks
 * redraw that line with a fresh fix once a report is present. onDestroy cancels the request and
 * clears everything the overlay drew.
 */
package cn.drabevex.earthquake.map.gmap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.map.gmap.overlay.GMapToolReportOverlay;
import cn.drabevex.earthquake.ui.tool.ToolReport;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.time.DateTimeZoneUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;
import com.google.android.gms.maps.GoogleMap;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Google Maps screen of one report: the quake, the reporter's place and the lines to the user.
 */
public class GMapToolReportLocationFragment extends GMapBaseFragment {
    /**
     * Report id from the "rid" argument. It goes into the request as "rid", and an empty value
     * closes the screen.
     */
    private String rid;
    private LoadingLayout mLoadingLayout;
    private TitleBar mTitleBar;
    /**
     * Handle of the running detail request. Each onMapReady replaces it, and onDestroy disposes
     * it.
     */
    private Disposable disposable;
    /**
     * Null until onMapReady builds it on the ready map. The click listener, the response handler,
     * the location callbacks and showOverlay all draw through it after that.
     */
    private GMapToolReportOverlay overlay;
    /**
     * Null until a response with code 0 arrives. showOverlay and onLocation2Get read this to
     * decide whether there is anything to draw.
     */
    private ToolReport toolReport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_report_location_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing argument or missing key reads as the default "", which the emptiness check
        // below treats as no report.
        rid = BundleUtils.getExtra(getArguments(), "rid", "");
        // The screen needs a report id. Without one the activity is closed before any view is
        // bound.
        if(TextUtils.isEmpty(rid)){
            activity.finish();
            return;
        }

        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.tool_report_location);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity)).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);

        showPolicyTips(false);
    }

    @Override
    public void onMapReady(GoogleMap map){
        // The map view is put into the layout only here, once the map exists, inside the container
        // taken from the fragment's root view.
        FrameLayout mapContainer = ViewFindUtils.findView(this.view, R.id.tool_report_location_map_layout);
        mapContainer.addView(mMapView);
        // The listener handles the controller's locate tap. The two remaining arguments are passed
        // as null.
        addMapController(mapContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A valid stored position only recentres the camera. Without one, a new location
                // request is started instead.
                if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                    overlay.showMyLocation(activity);
                }else if(mMapView != null){
                    startLocation();
                }
            }
        }, null, null);

        // The overlay is created before super.onMapReady, so location callbacks fired from there
        // find it set.
        overlay = new GMapToolReportOverlay(map);
        // The zoom is set before the first camera move, so the stored position opens at level 6.
        overlay.zoomTo(6);
        // Starts on the stored user position at zoom 6. showOverlay later moves to the report once
        // it arrives.
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);

        super.onMapReady(map);
        if (NetworkUtils.isConnected(activity)) {
            // Cancels any earlier detail request so an old response cannot overwrite the report or
            // the overlay after this call.
            if(disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            mLoadingLayout.showLoadingText("");

            // The doubles become text by concatenation, for example 39.9 gives "39.9". The
            // position is sent even when it fails checkLatLng, and the response's extra can then
            // supply coordinates that the handler saves.
            String lng = "" + LocationUtils2.getUserLng(activity);
            String lat = "" + LocationUtils2.getUserLat(activity);

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("rid", this.rid);
            params.put("utc", ""+DateTimeZoneUtils.getDateTimeZoneUTC());
            params.put("lng", ""+lng);
            params.put("lat", ""+lat);

            // Detail request for one report, encrypted and uncached, sending the report id, the
            // UTC offset and the stored user position. The returned handle is kept so a later call
            // can cancel a request still in flight.
            disposable = ((EasyHttpPost) ((EasyHttpPost) EasyHttp.post(activity).url("/api/earthquake/earthquakeReportDetail"))
                    .params(params).encrypt(true).cacheTime(0)).observeToEasyObject(ToolReport.class)
                    .subscribe(new Consumer<EasyObjectEvent<ToolReport>>() {
                        @Override
                        public void accept(EasyObjectEvent<ToolReport> reportEasyObjectEvent) throws Throwable {
                            // Hidden first on every response, so a non-zero code leaves no spinner
                            // behind.
                            mLoadingLayout.hide();
                            // Only a response with code 0 and a report body updates the map. Any
                            // other response just hides the loading view.
                            if(reportEasyObjectEvent != null && reportEasyObjectEvent.code == 0 && reportEasyObjectEvent.data != null){
                                toolReport = reportEasyObjectEvent.data;
                                // showOverlay runs before the position fallback below, so the
                                // camera goes to the report whether or not a user position is
                                // known.
                                showOverlay();
                                if(reportEasyObjectEvent.extra != null && reportEasyObjectEvent.extra instanceof JsonObject){
                                    String lat = GsonUtils.get((JsonObject) reportEasyObjectEvent.extra, "lat", "0");
                                    String lng = GsonUtils.get((JsonObject) reportEasyObjectEvent.extra, "lng", "0");
                                    // The server's coordinates are only saved when the stored user
                                    // position fails checkLatLng, so a valid device fix is never
                                    // overwritten. A missing key falls back to "0", and
                                    // Double.parseDouble throws on any non-numeric text.
                                    if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                                        LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                                        LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
                                    }
                                }

                                // Checked again after the possible fallback above, so a line can
                                // be drawn from a server-supplied position even before any device
                                // fix exists.
                                if (LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                                    Location2 myLocation = new Location2();
                                    myLocation.setLatitude(LocationUtils2.getUserLat(activity));
                                    myLocation.setLongitude(LocationUtils2.getUserLng(activity));
                                    // Old line and text are removed first so drawing again does
                                    // not stack duplicates on the map.
                                    overlay.removeLineFromMap();
                                    overlay.removeTextFromMap();
                                    overlay.addLineToMap(activity, toolReport, myLocation);
                                    overlay.showMyLocation(activity, false);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // Errors are logged and the message replaces the spinner. Unlike the
                            // no-network branch, no retry listener is attached.
                            LogUtils.e(throwable, throwable.getMessage());
                            mLoadingLayout.showText(throwable.getMessage());
                        }
                    });

        } else {
            // Without a network no request is sent, and the tip lets the user retry through
            // onInitData.
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
        // Runs in both branches, each time the map becomes ready: the banner and the navigation
        // bar use the same ad container from the activity.
        new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
    }

    @Override
    public void onLocation2Changed(Location2 location2) {
        // A changed fix recentres on the user and hides any error tip left by onLocationError.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location2) {
        // A fix can arrive before the report loads. In that case no line is drawn here, and the
        // response handler draws it once the report is set.
        if(toolReport != null){
            // Redraws the line from the fix just received rather than from the stored position the
            // response handler uses.
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
            overlay.addLineToMap(activity, toolReport, location2);
        }
    }

    @Override
    public void onLocationError(String error, View.OnClickListener cancelCallback) {
        // After the base handling, the error text is shown in the tip view, and tapping the tip
        // runs the given callback.
        super.onLocationError(error, cancelCallback);

        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, error);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, cancelCallback);
    }

    /**
     * Needs both the report and the map. A call before either exists does nothing.
     */
    public void showOverlay(){
        // mMap is checked here besides toolReport because this method is public and can be called
        // before the map is ready.
        if(toolReport != null && mMap != null){
            mLoadingLayout.hide();
            // The camera moves to the quake's position, then the report's marker and the
            // reporter's place are added.
            overlay.moveCamera(toolReport.getLat(), toolReport.getLng());
            overlay.addMarkerToMap(activity, toolReport);
            overlay.addUserLocationToMap(activity, toolReport);
        }
    }

    @Override
    public void onDestroy() {
        // Removes this fragment's markers, line and text from the shared map. overlay is null if
        // the map never became ready.
        super.onDestroy();
        // Disposing stops a late response from writing toolReport or drawing on the overlay after
        // the fragment is gone.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if(overlay != null) {
            overlay.removeMarkersFromMap();
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
        }
    }
}
