/*
 * Shows a quake's detail without a map, from a quake passed as JSON or found by id and fromid.
 * onViewCreated fills the views at once from whatever quake was passed. onInitData then asks the
 * server and redraws with its answer. The location callbacks keep the distance line current. A
 * failed load shows its message only when no quake is on screen, so a passed-in quake stays
 * visible through errors.
 */
package cn.drabevex.earthquake.map.tianmap;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.ui.tool.ToolReportListActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.NetworkUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;

/**
 * A quake's detail without a map: magnitude, place, position, depth, time and the distance from
 * the user, as the map variants show them beside their map. Shows the quake it is given at once
 * and then the server's detail.
 */
public class TianMapEarthquakeDetailFragment extends TianMapBaseFragment {
    /**
     * Parsed from the "earthquake" argument, then replaced by each successful response. It stays
     * null only if neither source gives a quake.
     */
    private Earthquake earthquake;
    /**
     * id and fromid are sent as they are to EarthquakeHttpClient.detail. Either one alone keeps
     * the screen open.
     */
    private String id;
    private String fromid;
    private LoadingLayout mLoadingLayout;
    private Disposable disposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.earthquake_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String earthquakeStr = BundleUtils.getExtra(getArguments(), "earthquake", "");
        if (!TextUtils.isEmpty(earthquakeStr)) {
            // Only a non-empty string is parsed, so a missing argument leaves earthquake null
            // rather than passing "" to Gson.
            earthquake = GsonUtils.fromJson(earthquakeStr, Earthquake.class);
        }
        id = BundleUtils.getExtra(getArguments(), "id", "");
        fromid = BundleUtils.getExtra(getArguments(), "fromid", "");
        // Nothing to show or load.
        if (earthquake == null && TextUtils.isEmpty(id) && TextUtils.isEmpty(fromid)) {
            activity.finish();
            return;
        }
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        TitleBar titleBar = ViewFindUtils.findView(view, R.id.titlebar);
        titleBar.setTitle(R.string.earthquake_detail_title);
        titleBar.setLeftAction(new TitleBar.BackAction(activity));
        titleBar.setRightAction(new TitleBar.AbstractAction(R.drawable.ic_action_report) {
            @Override
            public void performAction(View v) {
                // The report list gets the current quake as JSON, or "" when none has loaded yet.
                startActivity(new Intent(activity, ToolReportListActivity.class).putExtra("earthquake", earthquake != null ? GsonUtils.toJson(earthquake) : ""));
            }
        }).setBackgroundResource(cn.drabevex.android.R.drawable.easy_item_flat_background);
        // Fills the fields from the passed quake before any request. The call returns at once when
        // earthquake is null.
        updateEarthquakeInfo();
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // The screen closed itself in onViewCreated: nothing to load.
        if (mLoadingLayout == null) {
            return;
        }
        if (NetworkUtils.isConnected(activity)) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
            mLoadingLayout.showLoadingText("");
            // The quake from the arguments is passed along with id and fromid; the first argument
            // is "".
            disposable = EarthquakeHttpClient.detail(activity, "", id, fromid, earthquake).subscribe(new Consumer<EasyObjectEvent<Earthquake>>() {
                @Override
                public void accept(EasyObjectEvent<Earthquake> event) throws Throwable {
                    mLoadingLayout.hide();
                    if (event != null && event.code == 0 && event.data != null) {
                        earthquake = event.data;
                        // The server's position of the user is kept only while no fix of our own
                        // is stored.
                        if (event.extra instanceof JsonObject && !LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
                            LocationUtils2.setUserLat(activity, Double.parseDouble(GsonUtils.get((JsonObject) event.extra, "lat", "0")));
                            LocationUtils2.setUserLng(activity, Double.parseDouble(GsonUtils.get((JsonObject) event.extra, "lng", "0")));
                        }
                        updateEarthquakeInfo();
                    } else if (earthquake == null && event != null) {
                        mLoadingLayout.showText(event.message);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    LogUtils.e(throwable, throwable.getMessage());
                    // The same rule as for failed responses: the error text appears only when
                    // there is no quake to show.
                    mLoadingLayout.hide();
                    if (earthquake == null) {
                        mLoadingLayout.showText(throwable.getMessage());
                    }
                }
            });
        } else {
            // Without a network the tip's tap reruns onInitData, which checks the connection
            // again.
            mLoadingLayout.showText(getString(cn.drabevex.android.R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitData();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy, so a response cannot reach the views during teardown.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onLocation2Get(Location2 location) {
        // setDistance reads the quake's coordinates, so it runs only once a quake is set.
        // Otherwise updateEarthquakeInfo sets the distance when the quake arrives.
        if (earthquake != null) {
            setDistance();
        }
    }

    @Override
    public void onLocation2Changed(Location2 location) {
        // Only the error tip is hidden here. The distance is refreshed from onLocation2Get.
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, false);
    }

    @Override
    public void onLocationError(String msg, View.OnClickListener onClickListener) {
        super.onLocationError(msg, onClickListener);
        ViewFindUtils.setVisible(view, R.id.earthquake_location_error_tips, true);
        ViewFindUtils.setText(view, R.id.earthquake_location_error_tips, msg);
        ViewFindUtils.setOnClickListener(view, R.id.earthquake_location_error_tips, onClickListener);
    }

    public void updateEarthquakeInfo() {
        if (earthquake == null) {
            return;
        }
        // Magnitude to one decimal, for example 4.56 gives "4.6". Latitude and longitude below use
        // four decimals, for example 103.123456 gives "103.1235".
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_mag, "" + new DecimalFormat("0.0").format(earthquake.getMag()));
        // magColor must be text that Color.parseColor accepts, such as "#RRGGBB", or the call
        // throws.
        ViewFindUtils.setBackground(view, R.id.earthquake_detail_mag, EarthquakeUtils.getEarthquakeLevelBackgroundDrawable(activity, Color.parseColor(earthquake.getMagColor())));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_place, "" + EarthquakeUtils.getPlace(activity, earthquake));
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lng, getString(R.string.earthquake_lng) + ": " + new DecimalFormat("0.0000").format(earthquake.getLng()) + "°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_lat, getString(R.string.earthquake_lat) + ": " + new DecimalFormat("0.0000").format(earthquake.getLat()) + "°");
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_depth, EarthquakeUtils.depthText(activity, earthquake.getDepth()));
        // The time string is shown exactly as the server sent it.
        ViewFindUtils.setTextFt(view, R.id.earthquake_detail_time, getString(R.string.earthquake_time) + ": " + earthquake.getTime());
        setDistance();
    }

    public void setDistance() {
        // A stored position that fails checkLatLng clears the field to empty text, so no distance
        // from an earlier fix or quake is left showing.
        if (LocationUtils2.checkLatLng(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity))) {
            double distance = LocationUtils2.calculateLineDistance(LocationUtils2.getUserLat(activity), LocationUtils2.getUserLng(activity), earthquake.getLat(), earthquake.getLng());
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, EarthquakeUtils.distanceText(activity, R.string.earthquake_distance, distance));
        } else {
            ViewFindUtils.setTextFt(view, R.id.earthquake_detail_distance, "");
        }
    }
}
