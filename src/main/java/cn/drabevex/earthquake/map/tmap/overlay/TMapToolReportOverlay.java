/*
 * Draws a tool report on a Tencent map: a magnitude badge at the epicenter, dashed distance lines
 * with midpoint labels, and optionally the reporter's avatar. Each overlay piece is made by
 * filling an Android view, snapshotting it with ScreenShotUtils.viewShot, and using that bitmap as
 * a marker icon. Lines and labels are kept in this class's two lists so removeLineFromMap and
 * removeTextFromMap can take them off again, while the avatar marker goes into the inherited
 * marker list. The avatar image is fetched on an io thread, and its marker is added on the main
 * thread.
 */
package cn.drabevex.earthquake.map.tmap.overlay;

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
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TMapToolReportOverlay extends TMapBaseOverlay<ToolReport> {
    /**
     * Every polyline added by addLineToMap, one or three per call; emptied only by
     * removeLineFromMap.
     */
    protected ArrayList<Polyline> mPoiLines = new ArrayList<>();
    /**
     * Distance label markers from addLineToMap, one per line in mPoiLines; emptied only by
     * removeTextFromMap.
     */
    protected ArrayList<Marker> mPoiTexts = new ArrayList<>();

    public TMapToolReportOverlay(TencentMap map) {
        super(map);
    }

    /**
     * Builds the epicenter badge: a 35dp square whose background drawable is chosen by the
     * magnitude level, with the magnitude to one decimal as its text, so 4.56 shows as 4.6.
     */
    @Override
    public MarkerOptions getMarkerOptions(Context context, ToolReport poi) {
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat("0.0").format(poi.getMag()));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        // The 5dp bottom padding shifts the centred number upward inside the badge.
        textView.setPadding(0, 0, 0, DimenUtils.dp2px(context, 5));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setWidth(DimenUtils.dp2px(context, 35));
        textView.setHeight(DimenUtils.dp2px(context, 35));
        textView.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, poi.getMagLevel()));
        // The view is only rendered to a bitmap by viewShot, and that bitmap becomes the icon at
        // the report's lat and lng.
        return new MarkerOptions().position(new LatLng(poi.getLat(), poi.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Builds a distance label between two points in the given colour string, which
     * Color.parseColor must accept or it throws. Distances over 100 drop the decimal, so 123.46
     * shows as 123 and 57.26 shows as 57.3, each followed by the unit string.
     */
    public MarkerOptions getTextOptions(Context context, LatLng location, LatLng destination, String color) {
        double distance = LocationUtils2.calculateLineDistance(location.latitude, location.longitude, destination.latitude, destination.longitude);
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat(distance > 100 ? "0" : "0.0").format(distance) + context.getString(R.string.unit_km));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor(color));
        textView.setPadding(DimenUtils.dp2px(context, 2), 0, DimenUtils.dp2px(context, 2), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setBackgroundResource(R.drawable.map_overlay_text_background);
        // label sits at the midpoint of the two points
        return new MarkerOptions().position(new LatLng((location.latitude + destination.latitude) / 2.0, (location.longitude + destination.longitude) / 2.0)).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Shows the reporter's avatar at the report's user coordinates, but only when the device
     * user's own stored location and the report's user coordinates pass checkLatLng; otherwise
     * nothing is added.
     */
    public void addUserLocationToMap(Context context, ToolReport poi) {
        if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))
                || !LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())) {
            return;
        }
        // An empty or null avatar falls back to a fixed default image address.
        Observable.just(TextUtils.isEmpty(poi.getAvatar()) ? "https://files.example/res/avatar_default.png" : poi.getAvatar())
                .map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String s) throws Throwable {
                        // Glide's downloadOnly(...).get() blocks until the file is available,
                        // which is why this step runs on the io scheduler; the file is then
                        // decoded at 22dp square and its corners rounded.
                        Bitmap bitmap = ImageUtils.getScaledBitmap(Glide.with(context).load(s).downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)).get().getAbsolutePath(), DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22));
                        return ImageUtils.toRoundCorner(bitmap, 90);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                               @Override
                               public void accept(Bitmap bitmap) throws Throwable {
                                   // The avatar sits in a 4dp-padded image view capped at 28dp
                                   // over the oval location background, then is snapshotted like
                                   // the other markers.
                                   ImageView imageView = new ImageView(context);
                                   imageView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                                   imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                   imageView.setImageBitmap(bitmap);
                                   imageView.setMaxWidth(DimenUtils.dp2px(context, 28));
                                   imageView.setMaxHeight(DimenUtils.dp2px(context, 28));
                                   imageView.setBackgroundResource(R.drawable.earthquake_my_location_oval_background);
                                   MarkerOptions options = new MarkerOptions().position(new LatLng(poi.getuLat(), poi.getuLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(imageView, true)));
                                   Marker marker = mMap.addMarker(options);
                                   // The tag is the last index of the inherited mPoiList when the
                                   // image arrives, or -1 if that list is empty; the marker joins
                                   // mMarkerList with the report markers.
                                   marker.setTag(mPoiList.size() - 1);
                                   mMarkerList.add(marker);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                // A failed download or decode is only logged, and no avatar marker
                                // is added.
                                LogUtils.e(throwable, throwable.getMessage());
                            }
                        });
    }

    /**
     * Draws a dashed line from the given location to the epicenter with a midpoint distance label.
     * If the report's user coordinates pass checkLatLng, it also draws user to epicenter and
     * location to user, giving three lines and three labels. Nothing is cleared here, so a second
     * call adds a second set unless the remove methods run in between.
     */
    public void addLineToMap(Context context, ToolReport poi, Location2 location) {
        // dashed line: 35 on, 20 off
        List<Integer> pattern = new ArrayList<>();
        pattern.add(35);
        pattern.add(20);
        // All lines share width 8, the 35/20 dash pattern and the colour from getMagColor.
        Polyline polyline = mMap.addPolyline(new PolylineOptions().add(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(poi.getLat(), poi.getLng())).width(8).pattern(pattern).color(Color.parseColor(poi.getMagColor())));
        mPoiLines.add(polyline);
        Marker marker = mMap.addMarker(getTextOptions(context, new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor()));
        mPoiTexts.add(marker);
        if (LocationUtils2.checkLatLng(poi.getuLat(), poi.getuLng())) {
            polyline = mMap.addPolyline(new PolylineOptions().add(new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(poi.getLat(), poi.getLng())).width(8).pattern(pattern).color(Color.parseColor(poi.getMagColor())));
            mPoiLines.add(polyline);
            marker = mMap.addMarker(getTextOptions(context, new LatLng(poi.getuLat(), poi.getuLng()), new LatLng(poi.getLat(), poi.getLng()), poi.getMagColor()));
            mPoiTexts.add(marker);

            polyline = mMap.addPolyline(new PolylineOptions().add(new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(poi.getuLat(), poi.getuLng())).width(8).pattern(pattern).color(Color.parseColor(poi.getMagColor())));
            mPoiLines.add(polyline);
            marker = mMap.addMarker(getTextOptions(context, new LatLng(location.getLatitude(), location.getLongitude()), new LatLng(poi.getuLat(), poi.getuLng()), poi.getMagColor()));
            mPoiTexts.add(marker);
        }

    }

    /**
     * Removes each stored polyline from the map, skipping nulls, then clears the list so a
     * repeated call does nothing.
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
     * Same cleanup for the distance labels; lines and labels are removed separately, so both
     * methods are needed to undo addLineToMap.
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
