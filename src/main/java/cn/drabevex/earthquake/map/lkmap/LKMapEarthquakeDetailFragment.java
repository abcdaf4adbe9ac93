/*
 * Shows one earthquake's details beside an LK map and keeps the text panel, the map drawings and a
 * nearby-history layer in step. onViewCreated reads the earthquake JSON, id and fromid arguments
 * and closes the host activity when all three are missing. It then sets up the title bar with
 * back, share and report actions and fills the text panel. onMapReady creates the overlay, fetches
 * the detail, and draws the marker, circle and a line to the stored user position. Filter results
 * from EarthquakeFilterActivity reload the nearby history, and tapping a history marker makes that
 * quake the current one.
 */
package cn.drabevex.earthquake.map.lkmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.lkmap.overlay.LKMapEarthquakeOverlay;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.EarthquakeFilterActivity;
import cn.drabevex.earthquake.ui.tool.ToolReportListActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyWebFragment;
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

import com.google.gson.JsonObject;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;

public class LKMapEarthquakeDetailFragment extends LKMapBaseFragment {

    /**
     * The one pending request: the detail fetch and the history fetch both store their
     * subscription here. Starting either one disposes whichever is still running, and onDestroy
     * disposes the last one.
     */
    private Disposable disposable;
    /**
     * The quake now shown. It is set from the arguments, replaced by the detail response, and
     * replaced again when a history marker is tapped. Most methods return early while it is null.
     */
    private Earthquake earthquake;
    /**
     * Created only in onMapReady, so each use of it assumes the map is already ready.
     */
    private LKMapEarthquakeOverlay overlay;
    private String id_2;
    private String fromid;
    private LoadingLayout mLoadingLayout;
    private TitleBar mTitleBar;

    /**
     * Filter choices returned by EarthquakeFilterActivity. They stay empty until the first result,
     * are sent back to that screen as the current selection, and are passed to the history
     * request.
     */
    private String magl = "";
    private String timel = "";
    private String statusl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.earthquake_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The earthquake arrives as a JSON string; when the extra is absent the default empty
        // string leaves the field null.
        String extra = BundleUtils.getExtra(getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(extra)) {
            this.earthquake = GsonUtils.fromJson(extra, Earthquake.class);
        }
        this.id_2 = BundleUtils.getExtra(getArguments(), "id", "");
        this.fromid = BundleUtils.getExtra(getArguments(), "fromid", "");
        // With no earthquake, id or fromid there is nothing to load, so the activity is closed
        // before any view is bound.
        if (earthquake == null && TextUtils.isEmpty(id_2) && TextUtils.isEmpty(fromid)) {
            activity.finish();
            return;
        }
        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.earthquake_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity))
                .setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_share) {
                    @Override
                    public void performAction(View actionView) {
                        // Sharing works only for quakes whose source is exactly "CENC"; any other
                        // source, or no earthquake, gets a toast instead.
                        if (earthquake == null || !TextUtils.equals(earthquake.getFrom(), "CENC")) {
                            ToastUtils.show(activity, "service is unuseable");
                            return;
                        }
                        if (mMap == null) {
                            return;
                        }
                        // The snapshot arrives asynchronously, so the share image is built inside
                        // the callback, and a null bitmap skips sharing.
                        mMap.snapshot(new LKMap.SnapshotReadyCallback() {
                            @Override
                            public void onSnapshotReady(Bitmap bitmap) {
                                if (bitmap == null) {
                                    return;
                                }
                                String shareTitle = earthquake.getPlace() + "发生" + earthquake.getMag() + "级地震";
                                String shareDesc = "震源深度" + earthquake.getDepth() + "千米";
                                String shareUrl = "http://earthquake-app.example/earthquake/detail?id=" + earthquake.getId();
                                View infoView = ViewFindUtils.findView(view, R.id.earthquake_detail_info_layout);
                                // The drawing caches are turned on so that getDrawingCache returns
                                // a bitmap of the info panel as it is drawn on screen.
                                infoView.setDrawingCacheEnabled(true);
                                Bitmap drawBitmap = infoView.getDrawingCache();
                                View mapview = ViewFindUtils.findView(view, R.id.earthquake_detail_map_layout);
                                mapview.setDrawingCacheEnabled(true);
                                // The QR code is made as wide as the info panel so the three
                                // pieces stack in one column, and it is tinted with the magnitude
                                // colour.
                                Bitmap qrBitmap = QRCodeUtils.getShareQRCodeBitmap(activity, "", shareUrl, drawBitmap.getWidth(), DimenUtils.dp2px(activity, 20), Color.parseColor(earthquake.getMagColor()), null);
                                // The image is as wide as the info panel and as tall as the three
                                // parts together. For example, a 300 px panel, an 800 px map and a
                                // 200 px QR code give 1300 px; anything wider than the panel is
                                // clipped.
                                Bitmap resultBitmap = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight() + bitmap.getHeight() + qrBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(resultBitmap);
                                canvas.drawBitmap(drawBitmap, 0, 0, null);
                                canvas.drawBitmap(bitmap, 0, drawBitmap.getHeight(), null);
                                canvas.drawBitmap(qrBitmap, 0, drawBitmap.getHeight() + bitmap.getHeight(), null);
                                // The path carries the same earthquake id as the share URL.
                                String sharePath = "pages/index/index?id=" + earthquake.getId();
                                SocialUtils.shareDisplayList(activity, shareTitle, shareDesc, shareUrl, resultBitmap, sharePath, "YOUR_MINI_PROGRAM_ID", null);
                            }
                        });
                    }
                })
                .setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        mTitleBar.setThirdAction(new TitleBar.AbstractAction(R.drawable.ic_action_report) {
                    @Override
                    public void performAction(View view) {
                        // The report screen gets the current quake as JSON, or an empty string
                        // when there is none.
                        startActivity(new Intent(activity, ToolReportListActivity.class).putExtra("earthquake", earthquake == null ? "" : GsonUtils.toJson(earthquake)));
                    }
                })
                .setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        // Fills the panel at once from the argument earthquake, before any network result; with
        // only ids this does nothing yet.
        udpateEarthquakeInfo();
    }

    @Override
    public void onMapReady(LKMap map) {
        // The map view goes into the map container. The three controller listeners are, in order:
        // show my location or start locating, recenter on the quake, and open the filter.
        FrameLayout locationView = (FrameLayout) ViewFindUtils.findView(view, R.id.earthquake_detail_map_layout);
        locationView.addView(mMapView);
        addMapController(locationView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A valid stored user position is shown directly; otherwise a fresh location fix
                // is requested.
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if (mMapView != null) {
                    startLocation();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (earthquake != null) {
                    overlay.moveCamera(earthquake.getLat(), earthquake.getLng(), true);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        overlay = new LKMapEarthquakeOverlay(map);
        // Before the detail arrives, the camera starts at the stored user position without
        // animation.
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);
        super.onMapReady(map);

        if (!NetworkUtils.isConnected(activity)) {
            // When offline, a message with a retry handler that calls onInitData is shown instead
            // of starting a request.
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        } else {
            // Any earlier request is cancelled so two responses cannot both write to the map.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            mLoadingLayout.showLoadingText("");
            disposable = EarthquakeHttpClient.detail(activity, "", id_2, fromid, earthquake)
                    .subscribe(new Consumer<EasyObjectEvent<Earthquake>>() {
                        @Override
                        public void accept(EasyObjectEvent<Earthquake> objectEvent) throws Throwable {
                            mLoadingLayout.hide();
                            // Only code 0 with data counts. For any other response the loading
                            // view is hidden and the map and panel stay as they were.
                            if (objectEvent != null && objectEvent.code == 0 && objectEvent.data != null) {
                                earthquake = objectEvent.data;
                                showOverlay();
                                udpateEarthquakeInfo();
                                // Extra coordinates default to "0" and are stored as the user
                                // position only when no valid position is stored yet, so a real
                                // fix is never overwritten.
                                if (objectEvent.extra instanceof JsonObject) {
                                    String lat = GsonUtils.get(((JsonObject) objectEvent.extra), "lat", "0");
                                    String lng = GsonUtils.get(((JsonObject) objectEvent.extra), "lng", "0");
                                    if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                                        LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                                        LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
                                    }
                                }
                                // Old line and text are removed before the new line is added, so
                                // at most one line runs from the quake to the user.
                                if (LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                                    Location2 userLocation = new Location2();
                                    userLocation.setLatitude(LocationUtils2.getUserLat(activity));
                                    userLocation.setLongitude(LocationUtils2.getUserLng(activity));
                                    overlay.removeLineFromMap();
                                    overlay.removeTextFromMap();
                                    overlay.addLineToMap(activity, earthquake, userLocation);
                                    overlay.showMyLocation(activity, false);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            LogUtils.e(throwable, throwable.getMessage());
                            // The failure message replaces the loading indicator in the same
                            // layout.
                            mLoadingLayout.showText(throwable.getMessage());
                        }
                    });
        }

        (new AdPlus()).vipGet(true).loadBannerAd(activity, (ViewGroup) ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
        // The navigation bar takes the activity background colour, and the ad container is passed
        // along with it.
        activity.setNavigationBar(ContextCompat.getColor(activity, cn.drabevex.android.R.color.easy_activity_background), ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // A new position moves the my-location display and hides the error tip, since locating now
        // works.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // The previous line and label are cleared first so that repeated fixes do not stack lines;
        // the distance text is then recomputed from the new fix.
        if (earthquake != null) {
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
            overlay.addLineToMap(activity, earthquake, location);
            setDistance();
        }
    }

    @Override
    public void onLocationError(String locationErrorTips, View.OnClickListener onClickListener) {
        super.onLocationError(locationErrorTips, onClickListener);
        // The tip shows the error text supplied by the base class and uses its click handler,
        // typically for a retry.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, locationErrorTips);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    /**
     * Reveals both layouts and draws the current quake. A missing country, province or city
     * selects zoom 6, otherwise zoom 7, before centering and adding the marker and circle.
     */
    public void showOverlay() {
        if (earthquake == null) {
            return;
        }
        ViewFindUtils.setVisible(view, R.id.earthquake_detail_info_layout, true);
        ViewFindUtils.setVisible(view, R.id.earthquake_detail_map_layout, true);
        mLoadingLayout.hide();

        if (TextUtils.isEmpty(earthquake.getCountry()) || TextUtils.isEmpty(earthquake.getProvince()) || TextUtils.isEmpty(earthquake.getCity())) {
            overlay.zoomTo(6);
        } else {
            overlay.zoomTo(7);
        }
        overlay.moveCamera(earthquake.getLat(), earthquake.getLng());
        overlay.addMarkerToMap(activity, earthquake);
        overlay.addCircleToMap(activity, earthquake);
        overlay.setOnMarkerClickListener(new LKMap.OnMarkerClickListener() {
            @Override
            public void onOverlayClick(Marker marker) {
                // A marker without extend data is treated as the user's marker. Any other marker
                // carries an int index into the overlay's quake list.
                if (marker.getExtendData() == null) {
                    if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if (mMapView != null) {
                        startLocation();
                    }
                } else {
                    int selectIndex = (int) marker.getExtendData();
                    int oldIndex = overlay.getIndex(earthquake);
                    // Tapping the quake already selected does nothing. Otherwise icons swap so the
                    // new quake gets the main icon and the old one the history icon, and the
                    // circle moves to the new quake.
                    if (selectIndex != oldIndex) {
                        earthquake = overlay.getPoiItem(selectIndex);
                        overlay.getMarkerItem(selectIndex).setIcon(overlay.getMarkerOptions(activity, overlay.getPoiItem(selectIndex)).getIcon());
                        overlay.getMarkerItem(oldIndex).setIcon(overlay.getHistoryOptions(activity, overlay.getPoiItem(oldIndex)).getIcon());
                        overlay.removeCircleFromMap();
                        overlay.addCircleToMap(activity, overlay.getPoiItem(selectIndex));
                        if (LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                            Location2 userLocation = new Location2();
                            userLocation.setLatitude(LocationUtils2.getUserLat(activity));
                            userLocation.setLongitude(LocationUtils2.getUserLng(activity));
                            overlay.removeLineFromMap();
                            overlay.removeTextFromMap();
                            overlay.addLineToMap(activity, earthquake, userLocation);
                            overlay.showMyLocation(activity, false);
                        }
                        // Refreshes the panel for the newly selected quake, including its
                        // distance.
                        udpateEarthquakeInfo();
                    }
                }
            }
        });
    }

    public void loadHistoryList() {
        // The history request is centered on the current quake, so it is skipped without one or
        // once the activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        if (earthquake == null) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The query uses the current filter values and the quake's coordinates converted to
        // strings.
        disposable = EarthquakeHttpClient.list(activity, "", "50", magl, timel, statusl, "", earthquake.getLat() + "", earthquake.getLng() + "", 200, 1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> listEvent) throws Throwable {
                if (listEvent != null && listEvent.list != null) {
                    // On success the camera zooms to level 8 around the quake. All markers are
                    // cleared, and the current quake is removed from the list using equals so it
                    // is not drawn twice. It is then added back with the main marker.
                    overlay.moveCameraZoomTo(earthquake.getLat(), earthquake.getLng(), 8f, true);
                    overlay.removeMarkersFromMap();
                    listEvent.list.remove(earthquake);
                    overlay.addHistorysToMap(activity, listEvent.list);
                    overlay.addMarkerToMap(activity, earthquake);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // Failures are only logged, so the map keeps the markers it already had.
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void showFilterDialog() {
        // Request code 3001 is matched in onActivityResult; the current filters are sent so the
        // screen opens with them preselected.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class)
                .putExtra("magl", magl)
                .putExtra("timel", timel)
                .putExtra("statusl", statusl)
                .putExtra("title", getString(R.string.earthquake_detail_near_history_filter)), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data applies. getStringExtra gives null for a missing key, and
        // that null is stored and sent as is.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK && data != null) {
            magl = data.getStringExtra("magl");
            timel = data.getStringExtra("timel");
            statusl = data.getStringExtra("statusl");
            loadHistoryList();
        }
    }

    public void udpateEarthquakeInfo() {
        if (earthquake == null) {
            return;
        }
        // Magnitude uses one decimal, so 5 shows as "5.0". Coordinates use four decimals, so 31.5
        // shows as "31.5000°".
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_mag, "" + (new DecimalFormat("0.0")).format(earthquake.getMag()));
        ViewFindUtils.setBackground(view, R.id.earthquake_detail_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(earthquake.getMagColor())));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_place, "" + EarthquakeUtils.getPlace(activity, earthquake));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lng, getString(R.string.earthquake_lng) + ": " + (new DecimalFormat("0.0000")).format(earthquake.getLng()) + "°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lat, getString(R.string.earthquake_lat) + ": " + (new DecimalFormat("0.0000")).format(earthquake.getLat()) + "°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_depth, EarthquakeUtils.depthText(activity, earthquake.getDepth()));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_time, getString(R.string.earthquake_time) + ": " + earthquake.getTime());
        setDistance();
    }

    public void setDistance() {
        // Distance is shown only when the map view exists and the stored user position is valid;
        // otherwise the text is cleared. Both callers check that earthquake is non-null before
        // calling.
        if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
            double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity),
                    earthquake.getLat(), earthquake.getLng());
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
        } else {
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, "");
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // On API 34 and above the native panel is hidden and replaced by a web page. That page
        // uses id_2, or the quake's own id when id_2 is empty. For example, an empty id_2 with
        // quake id "abc" loads id=abc.
        if (Build.VERSION.SDK_INT >= 34) {
            ViewFindUtils.setVisible(view, R.id.earthquake_detail_web_layout, true);
            ViewFindUtils.setVisible(view, R.id.earthquake_detail_layout, false);
            // commitNowAllowingStateLoss runs the transaction at once and still succeeds after
            // state has been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.earthquake_detail_web_layout, new EasyWebFragment().put("url", "https://earthquake-app.example/earthquake/detail?showTitleBar=0&style=1&id=" + (TextUtils.isEmpty(id_2) && earthquake != null ? earthquake.getId() : id_2))).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request and clears all overlay drawings. The overlay is still null
        // if the map never became ready.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (overlay != null) {
            overlay.removeMarkersFromMap();
            overlay.removeCircleFromMap();
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
        }
    }
}
