/*
 * Shows one earthquake's detail screen: a title bar with share and report actions, an info panel,
 * and a Google map with the quake's marker and circle, a line to the user's position and nearby
 * earlier quakes. The quake comes in as JSON or as id/fromid arguments in onViewCreated;
 * onMapReady then builds the overlay and requests the detail, after which showOverlay and
 * udpateEarthquakeInfo redraw the map and the panel from the shared earthquake field. The one
 * disposable field holds whichever request is running, so each new detail or history request
 * disposes the previous one, and onDestroy disposes it and clears the overlay layers. Filter
 * choices return through onActivityResult under request code 3001 and reload the nearby list
 * through loadHistoryList.
 */
package cn.drabevex.earthquake.map.gmap;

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

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.map.gmap.overlay.GMapEarthquakeOverlay;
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;

public class GMapEarthquakeDetailFragment extends GMapBaseFragment {

    /**
     * The quake currently shown: set from the arguments, replaced by the detail reply and swapped
     * when another quake's marker is tapped; share, report, panel, distance and history code all
     * read it.
     */
    private Earthquake earthquake;
    /**
     * Created only in onMapReady, so it is null before the map is ready; onDestroy checks for that
     * before clearing layers.
     */
    private GMapEarthquakeOverlay overlay;
    private LoadingLayout mLoadingLayout;
    private TitleBar mTitleBar;
    /**
     * Holds the single current subscription, either the detail request or the history list
     * request; starting either one disposes whatever is stored here first.
     */
    private Disposable disposable;
    /**
     * Both come from the "id" and "fromid" arguments, default to "", and are passed unchanged to
     * the detail request.
     */
    private String id_2, fromid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.earthquake_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The quake may arrive as JSON; a missing or empty argument leaves earthquake null, and
        // the detail request must then fill it.
        String earthquakeStr = BundleUtils.getExtra(getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(earthquakeStr)) {
            earthquake = GsonUtils.fromJson(earthquakeStr, Earthquake.class);
        }
        id_2 = BundleUtils.getExtra(getArguments(), "id", "");
        fromid = BundleUtils.getExtra(getArguments(), "fromid", "");
        // With no quake and neither id, nothing can be shown or fetched, so the host activity
        // finishes and the view setup below is skipped.
        if (earthquake == null && TextUtils.isEmpty(id_2) && TextUtils.isEmpty(fromid)) {
            activity.finish();
            return;
        }
        mLoadingLayout = (LoadingLayout) ViewFindUtils.findView(view, R.id.loading_layout);
        mTitleBar = (TitleBar) ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.earthquake_detail_title);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity)).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        mTitleBar.setRightAction(new TitleBar.AbstractAction(cn.drabevex.android.R.drawable.ic_action_share) {

            @Override
            public void performAction(View v) {
                if (earthquake == null) {
                    return;
                }
                // Sharing works only for quakes whose from value is exactly "CENC"; any other
                // source just shows a toast.
                if (!TextUtils.equals(earthquake.getFrom(), "CENC")) {
                    ToastUtils.show(activity, "service is unuseable");
                    return;
                }

                // mMap is null until the map is ready, so tapping share before that does nothing.
                if (mMap == null) {
                    return;
                }
                // The snapshot arrives asynchronously, so the image is composed inside the
                // callback, using whatever quake is current at that moment.
                mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        if (bitmap == null) {
                            return;
                        }
                        // Stack the info panel, the map snapshot and a QR code into one image for sharing
                        String url = "http://quakeapp.example/earthquake/detail?id=" + earthquake.getId();
                        // The info panel's drawing cache is the top image, and its width sets the
                        // width of both the QR code and the final image.
                        View detailView = ViewFindUtils.findView(view, R.id.earthquake_detail_info_layout);
                        detailView.setDrawingCacheEnabled(true);
                        Bitmap detailBitmap = detailView.getDrawingCache();

                        ViewFindUtils.findView(view, R.id.earthquake_detail_map_layout).setDrawingCacheEnabled(true);
                        // The QR code encodes the detail URL built from the quake id and is tinted
                        // with the quake's magnitude color.
                        Bitmap mGQRCodeBitmap = QRCodeUtils.getShareQRCodeBitmap(activity, "", url, detailBitmap.getWidth(), DimenUtils.dp2px(activity, 20), Color.parseColor(earthquake.getMagColor()), null);

                        // Height is the sum of the three parts; for example a 300 px panel, an 800
                        // px map and a 200 px QR code give a 1300 px image, with the map drawn at
                        // y=300 and the QR code at y=1100.
                        Bitmap resultBitmap = Bitmap.createBitmap(detailBitmap.getWidth(), detailBitmap.getHeight() + bitmap.getHeight() + mGQRCodeBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas resultCanvas = new Canvas(resultBitmap);
                        resultCanvas.drawBitmap(detailBitmap, 0, 0, null);
                        resultCanvas.drawBitmap(bitmap, 0, detailBitmap.getHeight(), null);
                        resultCanvas.drawBitmap(mGQRCodeBitmap, 0, detailBitmap.getHeight() + bitmap.getHeight(), null);

                        SocialUtils.shareDisplayList(activity, "", "", "", resultBitmap, "", "", null);
                    }
                });
            }
        }).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        mTitleBar.setThirdAction(new TitleBar.AbstractAction(R.drawable.ic_action_report) {
            @Override
            public void performAction(View view) {
                // Passes the current quake as JSON, or an empty string when none has loaded yet.
                startActivity(new Intent(activity, ToolReportListActivity.class)
                        .putExtra("earthquake", earthquake != null ? GsonUtils.toJson(earthquake) : ""));
            }
        }).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        // Fills the panel at once from the argument data; when only id or fromid was given this
        // returns early and waits for the detail reply.
        udpateEarthquakeInfo();

        showPolicyTips(true);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map view is attached to the layout's map container only here, once the map is ready.
        FrameLayout mapContainer = (FrameLayout) ViewFindUtils.findView(view, R.id.earthquake_detail_map_layout);
        mapContainer.addView(mMapView);
        // The three listeners are for showing the user's position, re-centering on the quake and
        // opening the filter; the first shows the stored position when it passes checkLatLng and
        // otherwise starts a location request.
        addMapController(mapContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                    overlay.showMyLocation(activity);
                } else if (mMapView != null) {
                    startLocation();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The overlay has to exist before the request callbacks and click listeners below use it.
        overlay = new GMapEarthquakeOverlay(map);

        // The camera starts at the stored user position; showOverlay moves it to the quake once
        // the detail reply arrives.
        overlay.moveCamera(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), false);

        super.onMapReady(map);

        // The detail is only requested when a network is connected; otherwise the loading layout
        // shows a no-network message whose click calls onInitData.
        if (NetworkUtils.isConnected(activity)) {
            // Cancels any earlier request still running so that only one reply can update the
            // screen.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            mLoadingLayout.showLoadingText("");
            // The request gets the id, fromid and any quake parsed from the arguments, so it works
            // with either kind of input.
            disposable = EarthquakeHttpClient.detail(activity, "", id_2, fromid, earthquake).subscribe(new Consumer<EasyObjectEvent<Earthquake>>() {
                @Override
                public void accept(EasyObjectEvent<Earthquake> easyObjectEvent) throws Throwable {
                    mLoadingLayout.hide();
                    // Only code 0 with non-null data counts as success; any other reply just hides
                    // the loading view and leaves the panels as they were.
                    if (easyObjectEvent != null && easyObjectEvent.code == 0 && easyObjectEvent.data != null) {
                        ViewFindUtils.setVisible(view, R.id.earthquake_detail_info_layout, true);
                        ViewFindUtils.setVisible(view, R.id.earthquake_detail_map_layout, true);
                        earthquake = easyObjectEvent.data;
                        showOverlay();
                        udpateEarthquakeInfo();
                        // The reply's extra may carry lat and lng strings, defaulting to "0"; they
                        // are stored as the user's position only when the stored one fails
                        // checkLatLng, so a valid stored position is never overwritten.
                        if (easyObjectEvent.extra != null && easyObjectEvent.extra instanceof JsonObject) {
                            String lat = GsonUtils.get((JsonObject) easyObjectEvent.extra, "lat", "0");
                            String lng = GsonUtils.get((JsonObject) easyObjectEvent.extra, "lng", "0");
                            if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                                LocationUtils2.setUserLat(activity, Double.parseDouble(lat));
                                LocationUtils2.setUserLng(activity, Double.parseDouble(lng));
                            }
                        }
                        // The old line and distance text are removed before a new line is drawn
                        // from the user to the quake, so repeated updates do not stack lines.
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
                public void accept(Throwable throwable) throws Throwable {
                    // A failed request is logged and its message replaces the loading indicator;
                    // the panels stay as they were.
                    LogUtils.e(throwable, throwable.getMessage());
                    mLoadingLayout.showText(throwable.getMessage());
                }
            });
        } else {
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInitData();
                }
            });
        }

        // The banner container is looked up in the activity's view tree, not in this fragment's
        // view.
        new AdPlus().vipGet(true).loadBannerAd(activity, (ViewGroup) ViewFindUtils.findView(activity, R.id.map_controller_ad_layout), null);
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Redraws the user's position and hides the error tips that onLocationError may have
        // shown.
        overlay.showMyLocation(activity, false);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // A new location fix replaces the line and text to the current quake and recomputes the
        // distance; without a quake nothing is drawn.
        if (earthquake != null) {
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
            overlay.addLineToMap(activity, earthquake, location);
            setDistance();
        }
    }

    @Override
    public void onLocationError(String msg, View.OnClickListener onClickListener) {
        super.onLocationError(msg, onClickListener);
        // The error tips show the message and take the given click listener, and
        // onLocation2Changed hides them again.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, msg);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    public void showOverlay() {
        if (earthquake == null) {
            return;
        }
        // Zoom is 7 when country, province and city are all non-empty, else 6; for example a quake
        // at sea with an empty city gets zoom 6.
        if (!TextUtils.isEmpty(earthquake.getCountry()) && !TextUtils.isEmpty(earthquake.getProvince()) && !TextUtils.isEmpty(earthquake.getCity())) {
            overlay.zoomTo(7);
        } else {
            overlay.zoomTo(6);
        }
        overlay.moveCamera(earthquake.getLat(), earthquake.getLng());
        overlay.addMarkerToMap(activity, earthquake);
        overlay.addCircleToMap(activity, earthquake);
        // A marker without a tag is handled like the my-location control; tagged markers carry
        // their index in the overlay's item list.
        overlay.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTag() == null) {
                    if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                        overlay.showMyLocation(activity);
                    } else if (mMapView != null) {
                        startLocation();
                    }
                    return true;
                }

                int index = (int) marker.getTag();
                // getIndex gives the position of the quake currently shown, so the two indexes can
                // be compared.
                int detailIndex = overlay.getIndex(earthquake);
                // Tapping the quake already shown changes nothing; another quake becomes current,
                // its icon becomes the detail icon, the previous one gets a history icon, the
                // circle and line move to it and the panel refreshes.
                if (detailIndex != index) {
                    earthquake = overlay.getPoiItem(index);
                    overlay.getMarkerItem(index).setIcon(overlay.getMarkerOptions(activity, overlay.getPoiItem(index)).getIcon());
                    overlay.getMarkerItem(detailIndex).setIcon(overlay.getHistoryOptions(activity, overlay.getPoiItem(detailIndex)).getIcon());
                    overlay.removeCircleFromMap();
                    overlay.addCircleToMap(activity, overlay.getPoiItem(index));
                    if (LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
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
                // Returning true consumes every marker click, so the map applies no default click
                // handling.
                return true;
            }
        });
    }

    /**
     * Filter values sent to the filter screen and to the history request; they stay empty until a
     * filter result comes back.
     */
    private String magl = "";
    private String timel = "";
    private String statusl = "";

    public void loadHistoryList() {
        // A result can arrive after the activity is destroyed, so the request is skipped then.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        if (earthquake == null) {
            return;
        }
        // This also cancels a detail request that is still running, since both share the same
        // disposable.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The nearby list is requested around the current quake's coordinates using the current
        // filter values.
        disposable = EarthquakeHttpClient.list(activity, "", "50", magl, timel, statusl, "", earthquake.getLat() + "", earthquake.getLng() + "", 200, 1).subscribe(new Consumer<EasyListEvent<Earthquake>>() {
            @Override
            public void accept(EasyListEvent<Earthquake> easyListEvent) throws Throwable {
                if (easyListEvent != null && easyListEvent.list != null) {
                    // On a reply the camera animates to zoom 8 on the quake and all markers are
                    // cleared before the list is drawn.
                    overlay.moveCameraZoomTo(earthquake.getLat(), earthquake.getLng(), 8, true);
                    overlay.removeMarkersFromMap();
                    // The current quake is taken out of the list by equals, then drawn last with
                    // the detail marker, so it is not also drawn as a history marker.
                    easyListEvent.list.remove(earthquake);
                    overlay.addHistorysToMap(activity, easyListEvent.list);
                    overlay.addMarkerToMap(activity, earthquake);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // A failed history request is only logged; the markers already on the map stay.
                LogUtils.e(throwable, throwable.getMessage());
            }
        });
    }

    public void showFilterDialog() {
        // Request code 3001 must match the check in onActivityResult; the current filters are
        // passed so the screen opens with them.
        activity.startActivityForResult(new Intent(activity, EarthquakeFilterActivity.class).putExtra("magl", magl).putExtra("timel", timel).putExtra("statusl", statusl).putExtra("title", getString(R.string.earthquake_detail_near_history_filter)), 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data changes the filters; getStringExtra returns null for any key
        // the result did not set.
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
        // One decimal place, so a magnitude of 6 shows as "6.0"; the background is drawn from the
        // quake's magnitude color.
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_mag, "" + new DecimalFormat("0.0").format(earthquake.getMag()));
        ViewFindUtils.setBackground(view, R.id.earthquake_detail_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(earthquake.getMagColor())));

        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_place, "" + EarthquakeUtils.getPlace(activity, earthquake));
        // Coordinates use four decimals, so a longitude of 103.5 shows as "103.5000°".
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lng, getString(R.string.earthquake_lng) + ": " + new DecimalFormat("0.0000").format(earthquake.getLng()) + "°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lat, getString(R.string.earthquake_lat) + ": " + new DecimalFormat("0.0000").format(earthquake.getLat()) + "°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_depth, EarthquakeUtils.depthText(activity, earthquake.getDepth()));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_time, getString(R.string.earthquake_time) + ": " + earthquake.getTime());
        // Distance is refreshed with the rest of the panel, since the quake may have changed.
        setDistance();
    }

    public void setDistance() {
        // The distance shows only when the map view exists and the stored user position passes
        // checkLatLng; otherwise the text is cleared. The quake is not null-checked here, so
        // callers must have one.
        if (mMapView != null && LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
            double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), earthquake.getLat(), earthquake.getLng());
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
        } else {
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, "");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending reply from touching views or the overlay after destruction.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The overlay exists only after onMapReady, so destroying before the map was ready skips
        // clearing its layers.
        if (overlay != null) {
            overlay.removeMarkersFromMap();
            overlay.removeCircleFromMap();
            overlay.removeLineFromMap();
            overlay.removeTextFromMap();
        }
    }
}
