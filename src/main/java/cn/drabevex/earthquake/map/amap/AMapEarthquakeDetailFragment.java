/*
 * Displays one earthquake on a map page with an info panel, and offers sharing, reporting, a
 * filtered list of nearby past quakes and the distance from the user's stored position.
 * onViewCreated reads the arguments and fills the panel. onMapReady attaches the map, creates the
 * overlay and fetches the full record, after which showOverlay and udpateEarthquakeInfo draw the
 * marker, circle and text. The fields earthquake, overlay and disposable are shared by all
 * callbacks: earthquake is replaced by the fetch and by marker taps, and one disposable holds
 * whichever request is running. Filter values go to EarthquakeFilterActivity under request code
 * 3001 and come back to feed loadHistoryList.
 */
package cn.drabevex.earthquake.map.amap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.amap.overlay.AMapEarthquakeOverlay;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeFilterActivity;
import cn.drabevex.earthquake.ui.tool.ToolReportListActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.qrcode.QRCodeUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.umeng.SocialUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;

public class AMapEarthquakeDetailFragment extends AMapBaseFragment {


    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;

    /**
     * Created only in onMapReady, so every method that draws through it depends on the map having
     * become ready first.
     */
    private AMapEarthquakeOverlay overlay;

    /**
     * Filter values for the nearby history list. They start empty, are passed to the filter
     * screen, are replaced by its result and are sent to EarthquakeHttpClient.list.
     */
    private String magl = "";
    private String timel = "";
    private String statusl = "";

    /**
     * The earthquake currently shown. It comes from the arguments, then from the detail response
     * or a tapped marker, and most methods return early while it is null.
     */
    private Earthquake earthquake;
    /**
     * Sent with fromid to the detail request. The page needs this, fromid or an earthquake
     * argument, or it finishes.
     */
    private String id;

    private String fromid;

    /**
     * A single handle shared by the detail and history requests, so starting either one disposes
     * the request still running. It is also disposed in onDestroy.
     */
    private Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the title bar, loading layout, info panel and map container that
        // later lookups find by id.
        return inflater.inflate(R.layout.earthquake_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化参数
        String earthquakeData = BundleUtils.getExtra(getArguments(), "earthquake", "");
        // Parsed only when the argument is non-empty, so earthquake stays null if none was passed.
        if(!TextUtils.isEmpty(earthquakeData)){
            earthquake = GsonUtils.fromJson(earthquakeData, Earthquake.class);
        }

        id = BundleUtils.getExtra(getArguments(), "id", "");
        fromid = BundleUtils.getExtra(getArguments(), "fromid", "");

        // With no earthquake and no id of either kind there is nothing to show or fetch, so the
        // host activity closes and view setup is skipped.
        if(earthquake == null && TextUtils.isEmpty(id) && TextUtils.isEmpty(fromid)) {
            activity.finish();
            return;
        }

        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        // 初始化标题栏
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.earthquake_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity)).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_share) {
            @Override
            public void performAction(View v) {
                if(earthquake == null) {
                    return;
                }
                // Sharing works only for earthquakes whose source equals "CENC"; any other source
                // gets a toast instead.
                if(!TextUtils.equals(earthquake.getFrom(), "CENC")){
                    ToastUtils.show(activity, "service is unuseable");
                    return;
                }
                if(mMap == null) {
                    return;
                }
                // The screenshot arrives asynchronously, and the share image is built inside this
                // callback.
                mMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        // With no screenshot, nothing is shared.
                        if(bitmap == null){
                            return;
                        }

                        // The share title is built from the place and magnitude, and the subtitle
                        // from the depth in kilometres.
                        String text = earthquake.getPlace()+"发生"+earthquake.getMag()+"级地震";
                        String depth = "震源深度"+earthquake.getDepth()+"千米";
                        String url = "http://earthquake-app.example/earthquake/detail?id="+earthquake.getId();

                        View detailInfoLayout = ViewFindUtils.findView(view, R.id.earthquake_detail_info_layout);
                        detailInfoLayout.setDrawingCacheEnabled(true);
                        // The drawing cache holds the panel as it is currently rendered, and its
                        // width sets the width of the whole share image.
                        final Bitmap detailInfoLayoutBitmap = detailInfoLayout.getDrawingCache();

                        View detailMapLayout = ViewFindUtils.findView(view, R.id.earthquake_detail_map_layout);
                        detailMapLayout.setDrawingCacheEnabled(true);
                        // Footer with a QR code pointing to the detail page
                        Bitmap bgBitmap = QRCodeUtils.getShareQRCodeBitmap(activity, "", url, detailInfoLayoutBitmap.getWidth(), DimenUtils.dp2px(activity, 20), Color.parseColor(earthquake.getMagColor()), null);

                        // The panel, map shot and footer are stacked vertically. For example, a
                        // 400 px panel, an 800 px shot and a 200 px footer give a 1400 px image,
                        // with the pieces drawn at y 0, 400 and 1200.
                        Bitmap shareBitmap = Bitmap.createBitmap(detailInfoLayoutBitmap.getWidth(), detailInfoLayoutBitmap.getHeight()+bitmap.getHeight()+bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(shareBitmap);
                        canvas.drawBitmap(detailInfoLayoutBitmap, 0, 0, null);
                        canvas.drawBitmap(bitmap, 0, detailInfoLayoutBitmap.getHeight(), null);
                        canvas.drawBitmap(bgBitmap, 0, detailInfoLayoutBitmap.getHeight()+bitmap.getHeight(), null);

                        // The path with the earthquake id goes to the share helper along with the
                        // text, the link and the image.
                        String path = "pages/index/index?id="+earthquake.getId();
                        SocialUtils.shareDisplayList(activity, text, depth, url, shareBitmap, path, "YOUR_MINI_PROGRAM_ID", null);
                    }
                    // This two-argument callback does nothing; sharing relies on the
                    // single-argument one.
                    @Override
                    public void onMapScreenShot(Bitmap bitmap, int i) {

                    }
                });
            }
        }).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        mTitleBar.setThirdAction(new TitleBar.AbstractAction(R.drawable.ic_action_report) {
            @Override
            public void performAction(View view) {
                // The report list gets the earthquake as JSON, or an empty string when none is
                // known yet.
                startActivity(new Intent(activity, ToolReportListActivity.class).putExtra("earthquake", earthquake != null ? GsonUtils.toJson(earthquake) : ""));
            }
        }).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        // The panel is filled from the argument data straight away, before any network result.
        udpateEarthquakeInfo();
        showPolicyTips(true);
    }

    @Override
    public void onMapReady(AMap map) {
        // The map view is placed into the detail map container only once the map is ready.
        FrameLayout mapLayout = (FrameLayout) ViewFindUtils.findView(view, R.id.earthquake_detail_map_layout);
        mapLayout.addView(mMapView);

        // Three handlers are passed. The first centres on a valid stored user position, or starts
        // location when there is none. The second recentres on the earthquake with animation. The
        // third opens the filter screen.
        addMapController(mapLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                    overlay.showMyLocation(activity);
                }else if(mMapView != null){
                    startLocation();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(earthquake != null) {
                    overlay.moveCamera(earthquake.getLat(), earthquake.getLng(), true);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // The overlay must exist before the base class and the handlers above use it. The camera
        // starts at the stored user position, without animation.
        overlay = new AMapEarthquakeOverlay(map);
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        super.onMapReady(map);

        // Only when online: any earlier request is disposed, loading text is shown, and the detail
        // is fetched from id, fromid and the current earthquake.
        if(NetworkUtils.isConnected(activity)) {
            if(disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            mLoadingLayout.showLoadingText("");
            disposable = EarthquakeHttpClient.detail(activity, "", id, fromid, earthquake).subscribe(new Consumer<EasyObjectEvent<Earthquake>>() {
                @Override
                public void accept(EasyObjectEvent<Earthquake> event) throws Throwable {
                    mLoadingLayout.hide();
                    // Success requires code 0 and non-null data. Any other event only hides the
                    // loading layout.
                    if (event != null && event.code == 0 && event.data != null) {
                        earthquake = event.data;
                        showOverlay();
                        udpateEarthquakeInfo();

                        // The response may carry a position in extra, defaulting to "0" when
                        // absent. It is stored as the user's position only when the stored one is
                        // not valid.
                        if (event.extra instanceof JsonObject){
                            String lat = GsonUtils.get((JsonObject) event.extra, "lat", "0");
                            String lng = GsonUtils.get((JsonObject) event.extra, "lng", "0");
                            if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
                            }
                        }

                        // With a valid user position, the old line and text are removed before the
                        // new ones are drawn, so repeated responses do not pile up duplicates.
                        if (LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                            Location2 location = new Location2();
                            location.setLatitude(LocationUtils2.getUserLat(activity));
                            location.setLongitude(LocationUtils2.getUserLng(activity));
                            overlay.removeLineFromMap();
                            overlay.removeTextFromMap();
                            overlay.addLineToMap(activity, earthquake, location);
                            overlay.showMyLocation(activity, false);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Throwable {
                    // A request error is logged and its message replaces the loading indicator.
                    LogUtils.e(e, e.getMessage());
                    mLoadingLayout.showText(e.getMessage());
                }
            });
        }else{
            // When offline, a no-network message is shown, and tapping it calls onInitData to
            // retry.
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
        // A banner ad loads into the map controller ad area, and the navigation bar takes the page
        // background colour with that area passed along.
        AdPlus adPlus = new AdPlus();
        adPlus.vipGet(true).loadBannerAd(activity, (ViewGroup) ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Each location update refreshes the user's position on the map and hides any earlier
        // location error.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // A location fix redraws the user-to-earthquake line and the distance, but only once an
        // earthquake is known.
        if(earthquake != null) {
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
            overlay.addLineToMap(activity, earthquake, location);
            setDistance();
        }
    }

    @Override
    public void onLocationError(String errorInfo, View.OnClickListener listener) {
        // The error text is shown in the tips view, and tapping it runs the listener supplied by
        // the caller.
        super.onLocationError(errorInfo, listener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, errorInfo);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, listener);
    }

    /**
     * Reveals the panels and draws the current earthquake. The zoom is 7 when country, province
     * and city are all non-empty, otherwise 6, and it is set before the camera moves to the
     * epicentre.
     */
    public void showOverlay() {
        if(earthquake == null) {
            return;
        }
        ViewFindUtils.setVisible(view, R.id.earthquake_detail_info_layout, true);
        ViewFindUtils.setVisible(view, R.id.earthquake_detail_map_layout, true);
        mLoadingLayout.hide();
        if(!TextUtils.isEmpty(earthquake.getCountry()) && !TextUtils.isEmpty(earthquake.getProvince()) && !TextUtils.isEmpty(earthquake.getCity())) {
            overlay.zoomTo(7);
        }else {
            overlay.zoomTo(6);
        }
        overlay.moveCamera(earthquake.getLat(), earthquake.getLng());
        overlay.addMarkerToMap(activity, earthquake);
        overlay.addCircleToMap(activity, earthquake);
        overlay.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker without an attached object acts like the locate button, and the tap is
                // consumed.
                if(marker.getObject() == null) {
                    if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
                        overlay.showMyLocation(activity);
                    }else if(mMapView != null){
                        startLocation();
                    }
                    return true;
                }
                // Other markers carry an int index into the overlay's list. Tapping a different
                // marker makes it current: it gets the main icon, the previous one gets the
                // history icon, the circle moves, and the line and panel follow.
                int index = (int) marker.getObject();
                int lastIndex = overlay.getIndex(earthquake);
                // Tapping the marker that is already current changes nothing, but the tap is still
                // consumed.
                if(index != lastIndex) {
                    earthquake = overlay.getPoiItem(index);
                    overlay.getMarkerItem(index).setIcon(overlay.getMarkerOptions(activity, overlay.getPoiItem(index)).getIcon());
                    overlay.getMarkerItem(lastIndex).setIcon(overlay.getHistoryOptions(activity, overlay.getPoiItem(lastIndex)).getIcon());
                    overlay.removeCircleFromMap();
                    overlay.addCircleToMap(activity, overlay.getPoiItem(index));
                    if(LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        Location2 location = new Location2();
                        location.setLatitude(LocationUtils2.getUserLat(activity));
                        location.setLongitude(LocationUtils2.getUserLng(activity));
                        overlay.removeLineFromMap();
                        overlay.removeTextFromMap();
                        overlay.addLineToMap(activity, earthquake, location);
                        overlay.showMyLocation(activity, false);
                    }
                    udpateEarthquakeInfo();
                }
                return true;
            }
        });
    }

    /**
     * Loads past quakes around the current epicentre using the filter values. It does nothing if
     * the activity is destroyed or no earthquake is known, and it cancels any request still
     * running.
     */
    public void loadHistoryList() {
        if(ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if(earthquake == null) {
            return;
        }
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = EarthquakeHttpClient.list(activity,
                "",
                "50" ,
                magl,
                timel,
                statusl,
                "",
                earthquake.getLat()+"",
                earthquake.getLng()+"",
                200,
                1
                ).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> event) throws Throwable {
                if (event != null && event.list != null) {
                    // The camera zooms to level 8 on the epicentre with animation, then every
                    // marker is cleared before redrawing.
                    overlay.moveCameraZoomTo(earthquake.getLat(), earthquake.getLng(), 8, true);
                    overlay.removeMarkersFromMap();
                    // The current earthquake is taken out of the list so it is not drawn as
                    // history, then its main marker is added back. The removal depends on how
                    // Earthquake decides equality.
                    event.list.remove(earthquake);
                    overlay.addHistorysToMap(activity, event.list);
                    overlay.addMarkerToMap(activity, earthquake);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Throwable {
                LogUtils.e(e, e.getMessage());
            }
        });
    }

    /**
     * The request code 3001 must match the check in onActivityResult for the result to be applied.
     */
    public void showFilterDialog() {
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("magl", magl)
                .putExtra("timel", timel)
                .putExtra("statusl", statusl)
                .putExtra("title", getString(R.string.earthquake_detail_near_history_filter)),
                3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data replaces the three filter values and reloads the list.
        // getStringExtra returns null for any missing extra.
        if(requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            magl = data.getStringExtra("magl");
            timel = data.getStringExtra("timel");
            statusl = data.getStringExtra("statusl");
            loadHistoryList();
        }
    }

    public void udpateEarthquakeInfo() {
        if(earthquake == null) {
            return;
        }
        // The magnitude is shown with one decimal, for example 6 shows as "6.0", on a background
        // in the magnitude colour.
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_mag, ""+new DecimalFormat("0.0").format(earthquake.getMag()));
        ViewFindUtils.setBackground(view, R.id.earthquake_detail_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(earthquake.getMagColor())));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_place, ""+EarthquakeUtils.getPlace(activity, earthquake));
        // Coordinates are shown with four decimals and a degree sign, for example 103.5 shows as
        // "103.5000°".
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lng, getString(R.string.earthquake_lng)+": "+(new DecimalFormat("0.0000").format(earthquake.getLng()))+"°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lat, getString(R.string.earthquake_lat)+": "+(new DecimalFormat("0.0000").format(earthquake.getLat()))+"°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_depth, EarthquakeUtils.depthText(activity, earthquake.getDepth()));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_time, getString(R.string.earthquake_time)+": "+earthquake.getTime());
        // The distance is refreshed last, so the panel always pairs it with the earthquake just
        // shown.
        setDistance();
    }

    public void setDistance(){
        // The distance is computed only when the map view exists and the stored user position is
        // valid. Otherwise the text is cleared.
        if(mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))){
            double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), earthquake.getLat(), earthquake.getLng());
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
        }else{
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, "");
        }
    }

    @Override
    public void onDestroy() {
        // The running request is disposed before teardown, so its callback does not reach views
        // that are being destroyed.
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
        // The overlay exists only if the map became ready, so drawings are cleared only in that
        // case.
        if(overlay != null){
            overlay.removeMarkersFromMap();
            overlay.removeCircleFromMap();
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
        }
    }
}
