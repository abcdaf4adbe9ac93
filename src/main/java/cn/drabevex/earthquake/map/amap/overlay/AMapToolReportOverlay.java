/*
 * Puts earthquake reports on an AMap. Each report's marker is a magnitude badge: a TextView
 * rendered into a bitmap. Dashed distance lines, each with a midpoint label, can join a given
 * location, the report's epicenter and the reporter's position. addLineToMap only appends lines
 * and labels to two lists, and removeLineFromMap and removeTextFromMap take them off the map and
 * empty those lists. addUserLocationToMap downloads an avatar on a background thread and adds that
 * marker to mMarkerList later, so the marker can appear after calls made afterwards.
 */
package cn.drabevex.earthquake.map.amap.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.tool.ToolReport;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AMapToolReportOverlay extends AMapBaseOverlay<ToolReport> {

    /**
     * Every polyline drawn by addLineToMap, kept so removeLineFromMap can take them all off the
     * map.
     */
    protected ArrayList<Polyline> mPoiLines = new ArrayList<>();
    /**
     * Distance label markers for those lines, kept apart from mMarkerList so labels can be cleared
     * without touching report markers.
     */
    protected ArrayList<Marker> mPoiTexts = new ArrayList<>();

    public AMapToolReportOverlay(AMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, ToolReport poi) {
        // Magnitude is shown with one decimal place, so 5 becomes "5.0" and 4.36 becomes "4.4".
        String mag = new DecimalFormat("0.0").format(poi.getMag());
        TextView label = new TextView(context);
        label.setText(mag);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        // Bottom padding of 5dp lifts the text inside the 35dp square badge.
        label.setPadding(0, 0, 0, DimenUtils.dp2px(context,5));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        label.setWidth(DimenUtils.dp2px(context,35));
        label.setHeight(DimenUtils.dp2px(context,35));
        // The badge drawable is chosen from the magnitude level, so the colour follows the level.
        label.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, poi.getMagLevel()));

        // The view is rendered to a bitmap because the marker icon is built from an image, not a
        // live view.
        Bitmap markerBitmap = ScreenShotUtils.viewShot(label, true);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(poi.getLat(), poi.getLng()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        return markerOptions;
    }

    /**
     * Builds a label marker with the distance between two points, tinted with a colour string that
     * must be valid for Color.parseColor.
     */
    public MarkerOptions getTextOptions(Context context, LatLng poi1, LatLng poi2, String color) {
        double distance = LocationUtils2.calculateLineDistance(poi1.latitude, poi1.longitude, poi2.latitude, poi2.longitude);

        TextView label = new TextView(context);
        // Distances over 100 are shown whole and others with one decimal place, so 153.7 gives
        // "154" and 42.36 gives "42.4", each followed by the unit string.
        label.setText(new DecimalFormat(distance>100 ? "0" : "0.0").format(distance)+context.getString(R.string.unit_km));
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor(color));
        label.setPadding(DimenUtils.dp2px(context,2), 0, DimenUtils.dp2px(context,2), 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        label.setBackgroundResource(R.drawable.map_overlay_text_background);

        Bitmap markerBitmap = ScreenShotUtils.viewShot(label, true);
        MarkerOptions markerOptions = new MarkerOptions();
        // The label sits at the plain average of the two coordinates, so (30,120) and (32,122) put
        // it at (31,121).
        markerOptions.position(new LatLng((poi1.latitude + poi2.latitude) / 2, (poi1.longitude + poi2.longitude) / 2));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        return markerOptions;
    }

    /**
     * Does nothing unless the stored user location and the report's uLat/uLng are valid. The avatar download runs on the io
     * scheduler, and the marker is added later on the main thread.
     */
    public void addUserLocationToMap(final Context context, final ToolReport poi) {
        // Both the stored user location and the reporter's coordinates must pass checkLatLng, or
        // no marker is added.
        if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))
                || !LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())){
            return;
        }
        // An empty avatar falls back to a fixed default image address.
        Observable.just(TextUtils.isEmpty(poi.getAvatar()) ? "https://static.example/res/avatar_default.png" : poi.getAvatar())
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String avatar) throws Throwable {
                        // Glide's get() blocks until the file is downloaded, which is why this map
                        // step runs on the io scheduler set below.
                        File bitmap = Glide.with(context)
                                .load(avatar)
                                .downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22))
                                .get();
                        // The file is decoded and scaled to a 22dp square, then a corner radius of
                        // 90 rounds it.
                        return ImageUtils.toRoundCorner(ImageUtils.getScaledBitmap(bitmap.getAbsolutePath(), DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)), 90);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Throwable {
                        // The avatar sits on an oval background with 4dp padding on every side and
                        // is rendered to a bitmap like the other markers.
                        ImageView iv = new ImageView(context);
                        iv.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        iv.setImageBitmap(bitmap);
                        iv.setMaxWidth(DimenUtils.dp2px(context, 28));
                        iv.setMaxHeight(DimenUtils.dp2px(context, 28));
                        iv.setBackgroundResource(R.drawable.earthquake_my_location_oval_background);

                        Bitmap markerBitmap = ScreenShotUtils.viewShot(iv, true);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(poi.getuLat(), poi.getuLng()));
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

                        // Runs on the main thread because of observeOn, since the marker is added
                        // to the map from here.
                        Marker marker = mMap.addMarker(markerOptions);
                        // The tag is read when the download finishes, so it reflects mPoiList at
                        // that moment: with 3 entries it is 2, and with an empty list it is -1.
                        marker.setObject(mPoiList.size() - 1);
                        mMarkerList.add(marker);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // On failure the error is only logged and no avatar marker is added.
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * Always draws a dashed line from location2 to the epicenter with a distance label. When the
     * reporter's coordinates are valid, it also draws reporter-to-epicenter and
     * location2-to-reporter lines, which closes a triangle. All lines use the report's magnitude
     * colour. Nothing is removed first, so earlier lines stay until the remove methods run.
     */
    public void addLineToMap(Context context, ToolReport poi, Location2 location2) {
        Polyline polyline = mMap.addPolyline(new PolylineOptions()
                .add(new LatLng(location2.getLatitude(), location2.getLongitude()), new LatLng(poi.getLat(), poi.getLng()))
                .width(8).setDottedLine(true)
                .color(Color.parseColor(poi.getMagColor())));
        mPoiLines.add(polyline);
        //距离
        Marker polylineMarker = mMap.addMarker(getTextOptions(context, new LatLng(location2.getLatitude(), location2.getLongitude()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor()));
        mPoiTexts.add(polylineMarker);
        //用户地理位置
        if(LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())){
            //上报用户到震中的距离
            Polyline polyline2 = mMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(poi.getLat(), poi.getLng()))
                    .width(8).setDottedLine(true)
                    .color(Color.parseColor(poi.getMagColor())));
            // Inside this branch each line is stored together with its own label marker, so this
            // branch adds two lines and two labels.
            mPoiLines.add(polyline2);
            //距离
            Marker polyline2Marker = mMap.addMarker(getTextOptions(context, new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor()));
            mPoiTexts.add(polyline2Marker);
            //用户到当前的距离
            Polyline polylineUser = mMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(location2.getLatitude(), location2.getLongitude()), new LatLng(poi.getuLat(), poi.getuLng()))
                    .width(8).setDottedLine(true)
                    .color(Color.parseColor(poi.getMagColor())));
            mPoiLines.add(polylineUser);
            //距离
            Marker polylineUserMarker = mMap.addMarker(getTextOptions(context, new LatLng(location2.getLatitude(), location2.getLongitude()), new LatLng(poi.getuLat(), poi.getuLng()), poi.getMagColor()));
            mPoiTexts.add(polylineUserMarker);
        }
    }

    /**
     * Removes each non-null polyline and then clears the list, so a second call does nothing.
     */
    public void removeLineFromMap() {
        if (mPoiLines != null && mPoiLines.size() > 0) {
            for (Polyline polyline : mPoiLines) {
                if (polyline != null) {
                    polyline.remove();
                }
            }
            mPoiLines.clear();
        }
    }

    /**
     * Removes the distance labels in the same way, leaving report and avatar markers in place.
     */
    public void removeTextFromMap() {
        if (mPoiTexts != null && mPoiTexts.size() > 0) {
            for (Marker poiText : mPoiTexts) {
                if (poiText != null) {
                    poiText.remove();
                }
            }
            mPoiTexts.clear();
        }
    }

}
