/*
 * Draws earthquake reports on a Google Map: a magnitude bubble per report, the reporting user's
 * avatar, and dashed distance lines with labels at their midpoints. Every marker icon is made by
 * building an Android view in code and rendering it to a bitmap with ScreenShotUtils.viewShot. The
 * avatar is downloaded on an I/O thread and its marker is added on the main thread. Lines and
 * labels go into two lists kept by this class, so they can be cleared without touching the report
 * markers held by the base overlay.
 */
package cn.drabevex.earthquake.map.gmap.overlay;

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

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the base overlay typed to ToolReport; mMap, mPoiList and mMarkerList used below come
 * from that base class.
 */
public class GMapToolReportOverlay extends GMapBaseOverlay<ToolReport> {
    /**
     * Dashed polylines added by addLineToMap; removeLineFromMap removes them from the map and
     * empties the list.
     */
    protected ArrayList<Polyline> mPoiLines = new ArrayList<>();
    /**
     * Distance label markers paired with mPoiLines; removeTextFromMap removes them and empties the
     * list.
     */
    protected ArrayList<Marker> mPoiTexts = new ArrayList<>();

    public GMapToolReportOverlay(GoogleMap googleMap) {
        super(googleMap);
    }

    @Override
    public MarkerOptions getMarkerOptions(final Context context, final ToolReport poi) {
        // Builds a 35dp square white-text view over a background chosen by magnitude level, then
        // snapshots it as the marker icon.
        final TextView view = new TextView(context);
        // Magnitude shown with one decimal, e.g. 4.36 becomes "4.4".
        view.setText(new DecimalFormat("0.0").format(poi.getMag()));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#FFFFFF"));
        // The bottom-only padding shifts the number up inside the background.
        view.setPadding(0, 0, 0, DimenUtils.dp2px(context, 5));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        view.setWidth(DimenUtils.dp2px(context, 35));
        view.setHeight(DimenUtils.dp2px(context, 35));
        view.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, poi.getMagLevel()));
        return new MarkerOptions().position(new LatLng(poi.getLat(), poi.getLng()))
                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(view, true)));
    }

    public MarkerOptions getTextOptions(Context context, LatLng start, LatLng end, String color) {
        // Straight-line distance between the two end points, which is shown as the label text.
        final double distance = LocationUtils2.calculateLineDistance(start.latitude, start.longitude, end.latitude, end.longitude);
        final TextView view = new TextView(context);
        // Values above 100 drop the decimal, e.g. 123.4 shows as "123" and 12.34 as "12.3",
        // followed by the unit string resource.
        view.setText(new DecimalFormat(distance > 100 ? "0" : "0.0").format(distance) + context.getString(R.string.unit_km));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor(color));
        view.setPadding(DimenUtils.dp2px(context, 2), 0, DimenUtils.dp2px(context, 2), 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        view.setBackgroundResource(R.drawable.map_overlay_text_background);
        // The label sits at the plain average of the two coordinates, e.g. (30, 100) and (32, 104)
        // give (31, 102).
        return new MarkerOptions().position(new LatLng((start.latitude + end.latitude) / 2.0, (start.longitude + end.longitude) / 2.0))
                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(view, true)));
    }

    public void addUserLocationToMap(final Context context, final ToolReport poi) {
        // Nothing is drawn when the stored user position or the report's uLat/uLng fails the
        // coordinate check; the marker itself is placed at the report's uLat/uLng.
        if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))
                || !LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())) {
            return;
        }
        // An empty avatar value falls back to a fixed default image address.
        Observable.just(TextUtils.isEmpty(poi.getAvatar()) ? "https://cdn.example/res/avatar_default.png" : poi.getAvatar())
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String url) throws Throwable {
                        // Glide's get() blocks until the file is downloaded, which is why this map
                        // step runs on the I/O scheduler set below.
                        File file = Glide.with(context).load(url).downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)).get();
                        Bitmap bitmap = ImageUtils.getScaledBitmap(file.getAbsolutePath(), DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22));
                        // Rounds the corners of the 22dp scaled avatar before it is framed.
                        bitmap = ImageUtils.toRoundCorner(bitmap, 90);
                        return bitmap;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Throwable {
                        ImageView view = new ImageView(context);
                        // The 4dp padding lets the oval background show as a ring around the
                        // avatar.
                        view.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        view.setImageBitmap(bitmap);
                        view.setMaxWidth(DimenUtils.dp2px(context, 28));
                        view.setMaxHeight(DimenUtils.dp2px(context, 28));
                        view.setBackgroundResource(R.drawable.earthquake_my_location_oval_background);
                        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(poi.getuLat(), poi.getuLng()))
                                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(view, true)));
                        Marker marker = mMap.addMarker(markerOptions);
                        // Tags the marker with the index of the last entry in mPoiList, so it is
                        // matched to the most recently added report.
                        marker.setTag(mPoiList.size() - 1);
                        // Added to the base overlay's marker list, not to mPoiTexts, so
                        // removeTextFromMap leaves it in place.
                        mMarkerList.add(marker);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // On any download or decode failure the error is only logged and no avatar
                        // marker appears.
                        LogUtils.e(throwable, throwable.getMessage());
                    }
                });
    }

    public void addLineToMap(final Context context, final ToolReport poi, final Location2 myLocation) {
        // Repeating pattern that starts with a 20 pixel gap followed by a 20 pixel dash; all lines
        // share it.
        final List<PatternItem> pattern = Arrays.asList(new Gap(20), new Dash(20));
        // First line always runs from the given current location to the report's epicentre,
        // coloured by the report's magnitude colour.
        final Polyline polyline = mMap.addPolyline(new PolylineOptions()
                .add(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), new LatLng(poi.getLat(), poi.getLng()))
                .width(8).pattern(pattern).color(Color.parseColor(poi.getMagColor())));
        mPoiLines.add(polyline);
        final Marker textMarker = mMap.addMarker(getTextOptions(context, new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor()));
        mPoiTexts.add(textMarker);

        // With valid uLat/uLng the lines form a triangle: report location to epicentre and current
        // location to report location are added too, giving three lines and three labels instead
        // of one of each.
        if (LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())) {
            final Polyline polyline2 = mMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(poi.getLat(), poi.getLng()))
                    .width(8).pattern(pattern).color(Color.parseColor(poi.getMagColor())));
            mPoiLines.add(polyline2);
            final Marker textMarker2 = mMap.addMarker(getTextOptions(context, new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor()));
            mPoiTexts.add(textMarker2);
            final Polyline polyline3 = mMap.addPolyline(new PolylineOptions()
                    .add(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), new LatLng(poi.getuLat(), poi.getuLng()))
                    .width(8).pattern(pattern).color(Color.parseColor(poi.getMagColor())));
            mPoiLines.add(polyline3);

            final Marker textMarker3 = mMap.addMarker(getTextOptions(context, new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), new LatLng(poi.getuLat(), poi.getuLng()), poi.getMagColor()));
            mPoiTexts.add(textMarker3);
        }
    }

    /**
     * Skips the loop when the list is empty; null entries are passed over so one missing line does
     * not stop the rest from being removed.
     */
    public void removeLineFromMap() {
        if (mPoiLines != null && mPoiLines.size() > 0) {
            for (Polyline line : mPoiLines) {
                if (line != null) {
                    line.remove();
                }
            }
            // Clearing after removal keeps the list from holding polylines no longer on the map.
            mPoiLines.clear();
        }
    }

    /**
     * Same pattern as removeLineFromMap, applied to the distance label markers only.
     */
    public void removeTextFromMap() {
        if (mPoiTexts != null && mPoiTexts.size() > 0) {
            for (Marker marker : mPoiTexts) {
                if (marker != null) {
                    marker.remove();
                }
            }
            mPoiTexts.clear();
        }
    }
}
