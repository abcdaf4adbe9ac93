/*
 * Draws earthquakes on a Google map on top of the base overlay's item-to-marker lists: each quake
 * becomes a round magnitude badge, rendered by snapshotting a styled TextView into a bitmap, in a
 * full size or a smaller history size. It can also add rings around a quake that scale with its
 * magnitude, and a dashed line from a given location to a quake with a distance label at its
 * midpoint. Circles, lines and labels live in their own lists outside mPoiList and mMarkerList, so
 * the base remove methods leave them alone and each kind has its own remove method.
 */
package cn.drabevex.earthquake.map.gmap.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GMapEarthquakeOverlay extends GMapBaseOverlay<Earthquake> {
    /**
     * Shapes and labels drawn by addCircleToMap and addLineToMap; only the matching remove method
     * below clears each list.
     */
    protected ArrayList<Circle> mPoiCircles;
    protected ArrayList<Polyline> mPoiLines;
    protected ArrayList<Marker> mPoiTexts;

    public GMapEarthquakeOverlay(GoogleMap map) {
        super(map);
        this.mPoiCircles = new ArrayList<Circle>();
        this.mPoiLines = new ArrayList<Polyline>();
        this.mPoiTexts = new ArrayList<Marker>();
    }

    /**
     * Full-size badge: magnitude to one decimal (5.27 shows as 5.3) in white on the level's
     * background, 35dp square with 5dp bottom padding, placed at the quake's position.
     */
    @Override
    public MarkerOptions getMarkerOptions(Context context, Earthquake earthquake) {
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat("0.0").format(earthquake.getMag()));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, 0, 0, DimenUtils.dp2px(context, 5));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setWidth(DimenUtils.dp2px(context, 35));
        textView.setHeight(DimenUtils.dp2px(context, 35));
        textView.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, earthquake.getMagLevel()));

        return new MarkerOptions().position(new LatLng(earthquake.getLat(), earthquake.getLng()))
                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Smaller variant for history: 24dp square, 7sp text and 3dp bottom padding, otherwise built
     * as in getMarkerOptions.
     */
    public MarkerOptions getHistoryOptions(Context context, Earthquake earthquake) {
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat("0.0").format(earthquake.getMag()));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, 0, 0, DimenUtils.dp2px(context, 3));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 7));
        textView.setWidth(DimenUtils.dp2px(context, 24));
        textView.setHeight(DimenUtils.dp2px(context, 24));
        textView.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, earthquake.getMagLevel()));

        return new MarkerOptions().position(new LatLng(earthquake.getLat(), earthquake.getLng()))
                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Options are built here and passed in, so the base class uses them instead of
     * getMarkerOptions; quakes already present by equals are skipped.
     */
    public void addHistorysToMap(Context context, List<Earthquake> earthquakes) {
        for(Earthquake item : earthquakes) {
            addMarkerToMap(context, getHistoryOptions(context, item), item);
        }
    }

    public void addMarkersToMap(Context context, List<Earthquake> earthquakes) {
        for(Earthquake item : earthquakes) {
            addMarkerToMap(context, getMarkerOptions(context, item), item);
        }
    }

    public void addCircleToMap(Context context, Earthquake item) {
        // One circle per whole unit of magnitude, with radii in metres growing by 50 km: a 3.8
        // quake gets radii of 50, 100 and 150 km, and a quake below 1 gets none. Fill and stroke
        // both use the magnitude colour passed through colorWithAlpha with 0.2.
        for (int i=1; i<=item.getMag(); i++) {
            Circle circle = mMap.addCircle(new CircleOptions().center(new LatLng(item.getLat(), item.getLng()))
                    .radius(i*50000)
                    .fillColor(ColorUtils.colorWithAlpha(0.2f, Color.parseColor(item.getMagColor())))
                    .strokeColor(ColorUtils.colorWithAlpha(0.2f, Color.parseColor(item.getMagColor())))
                    .strokeWidth(1));
            mPoiCircles.add(circle);
        }
    }

    /**
     * Draws a dashed line from myLocation to the quake in the magnitude colour, 8 pixels wide with
     * 20-pixel gaps and dashes, plus a distance label; both are kept so removeLineFromMap and
     * removeTextFromMap can clear them.
     */
    public void addLineToMap(Context context, Earthquake earthquake, Location2 myLocation) {
        Polyline polyline = mMap.addPolyline(new PolylineOptions()
                .add(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), new LatLng(earthquake.getLat(), earthquake.getLng()))
                .width(8)
                .pattern(Arrays.asList(
                        new Gap(20),
                        new Dash(20)))
                .color(Color.parseColor(earthquake.getMagColor())));
        mPoiLines.add(polyline);

        Marker textMarker = mMap.addMarker(getTextOptions(context, earthquake, myLocation));
        mPoiTexts.add(textMarker);
    }

    public MarkerOptions getTextOptions(Context context, Earthquake earthquake, Location2 myLocation) {
        double distance = LocationUtils2.calculateLineDistance(myLocation.getLatitude(), myLocation.getLongitude(), earthquake.getLat(), earthquake.getLng());
        TextView textView = new TextView(context);
        // Whole numbers above 100 and one decimal otherwise, followed by the unit_km string: 123.4
        // shows as 123 and 45.67 as 45.7.
        textView.setText(new DecimalFormat(distance > 100 ? "0" : "0.0").format(distance)+context.getString(R.string.unit_km));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor(earthquake.getMagColor()));
        textView.setPadding(DimenUtils.dp2px(context, 2), 0, DimenUtils.dp2px(context, 2), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setBackgroundResource(R.drawable.map_overlay_text_background);

        // The label sits at the plain average of the two latitudes and of the two longitudes.
        return new MarkerOptions().position(new LatLng((earthquake.getLat()+myLocation.getLatitude())/2, (earthquake.getLng()+myLocation.getLongitude())/2))
                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Takes every circle off the map and empties the list; with no circles it does nothing.
     */
    public void removeCircleFromMap() {
        if (mPoiCircles != null && mPoiCircles.size() > 0) {
            for (Circle item : mPoiCircles) {
                if (item != null){
                    item.remove();
                }
            }
            mPoiCircles.clear();
        }
    }

    /**
     * Same pattern as removeCircleFromMap, for the dashed lines.
     */
    public void removeLineFromMap() {
        if (mPoiLines != null && mPoiLines.size() > 0) {
            for (Polyline item : mPoiLines) {
                if (item != null){
                    item.remove();
                }
            }
            mPoiLines.clear();
        }
    }

    /**
     * Same pattern for the distance labels, which are markers kept outside mMarkerList.
     */
    public void removeTextFromMap() {
        if (mPoiTexts != null && mPoiTexts.size() > 0) {
            for (Marker item : mPoiTexts) {
                if (item != null){
                    item.remove();
                }
            }
            mPoiTexts.clear();
        }
    }
}
