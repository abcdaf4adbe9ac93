/*
 * Draws earthquakes on an AMap through the base overlay's point list. Each marker icon is a
 * TextView showing the magnitude on a level-coloured background, rendered into a bitmap. Regular
 * and history markers differ only in size, text size and bottom padding, and both go through
 * addMarkerToMap, so a quake already shown is skipped. Rings, dotted lines and distance labels
 * live in three separate lists that removeMarkersFromMap does not touch; each is cleared by its
 * own remove method.
 */
package cn.drabevex.earthquake.map.amap.overlay;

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

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Quakes on an AMap: magnitude markers (smaller ones for the nearby history), rings around the
 * epicentre, and a dotted line to the user with its distance label. Rings, lines and labels are
 * kept apart from the markers and cleared by their own remove methods.
 */
public class AMapEarthquakeOverlay extends AMapBaseOverlay<Earthquake> {
    /**
     * One Circle per ring. Each addCircleToMap call adds up to one per whole unit of magnitude,
     * and every call appends to this same list.
     */
    protected ArrayList<Circle> mPoiCircles = new ArrayList<>();
    protected ArrayList<Polyline> mPoiLines = new ArrayList<>();
    /**
     * Distance labels are plain markers kept out of mMarkerList, so they carry no index object and
     * getIndex never finds them.
     */
    protected ArrayList<Marker> mPoiTexts = new ArrayList<>();

    public AMapEarthquakeOverlay(AMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, Earthquake poi) {
        // Full size: a 35dp square, 10sp text and 5dp bottom padding.
        return magnitudeOptions(context, poi, 35, 10, 5);
    }

    /**
     * The history variant: 24dp with 7sp text instead of 35dp with 10sp.
     */
    public MarkerOptions getHistoryOptions(Context context, Earthquake poi) {
        return magnitudeOptions(context, poi, 24, 7, 3);
    }

    private MarkerOptions magnitudeOptions(Context context, Earthquake poi, int sizeDp, int textSp, int paddingDp) {
        TextView label = new TextView(context);
        // One decimal place, so magnitude 5 shows as 5.0, and 6.25 shows as 6.2 under
        // DecimalFormat's default half-even rounding.
        label.setText(new DecimalFormat("0.0").format(poi.getMag()));
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        // Only bottom padding, which lifts the centred text within the square. The history variant
        // uses 3dp.
        label.setPadding(0, 0, 0, DimenUtils.dp2px(context, paddingDp));
        // The size is given in pixels from sp2px, so the TextView does not apply sp scaling a
        // second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, textSp));
        label.setWidth(DimenUtils.dp2px(context, sizeDp));
        label.setHeight(DimenUtils.dp2px(context, sizeDp));
        label.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, poi.getMagLevel()));
        // The view is never attached to a layout. viewShot renders it directly into the icon
        // bitmap.
        return new MarkerOptions().position(new LatLng(poi.getLat(), poi.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(label, true)));
    }

    public void addHistorysToMap(Context context, List<Earthquake> earthquakes) {
        for (Earthquake earthquake : earthquakes) {
            // A history quake equal to one already shown is skipped, so it keeps its first icon,
            // whichever size that was.
            addMarkerToMap(context, getHistoryOptions(context, earthquake), earthquake);
        }
    }

    public void addMarkersToMap(Context context, List<Earthquake> earthquakes) {
        for (Earthquake earthquake : earthquakes) {
            addMarkerToMap(context, getMarkerOptions(context, earthquake), earthquake);
        }
    }

    /**
     * One ring per whole unit of magnitude, 50 km apart (magnitude 4.7: 50 to 200 km).
     */
    public void addCircleToMap(Context context, Earthquake earthquake) {
        int color = ColorUtils.colorWithAlpha(0.2f, Color.parseColor(earthquake.getMagColor()));
        // i is compared with the double magnitude, so 4.7 gives i = 1 to 4, and anything below 1.0
        // draws no ring.
        for (int i = 1; i <= earthquake.getMag(); i++) {
            // The radius is in metres: 50000 * i gives 50, 100, 150 km and so on. Every ring is
            // filled at 20% alpha and the rings overlap, so the area near the centre is covered
            // most often.
            mPoiCircles.add(mMap.addCircle(new CircleOptions().center(new LatLng(earthquake.getLat(), earthquake.getLng())).radius(50000 * i).fillColor(color).strokeColor(color).strokeWidth(1f)));
        }
    }

    public void addLineToMap(Context context, Earthquake earthquake, Location2 userLocation) {
        // Each call adds one line and one label. Earlier pairs stay on the map until
        // removeLineFromMap and removeTextFromMap run.
        mPoiLines.add(mMap.addPolyline(new PolylineOptions()
                .add(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), new LatLng(earthquake.getLat(), earthquake.getLng()))
                .width(8).setDottedLine(true)
                .color(Color.parseColor(earthquake.getMagColor()))));
        mPoiTexts.add(mMap.addMarker(getTextOptions(context, earthquake, userLocation)));
    }

    /**
     * The distance label at the midpoint (in degrees); over 100 km without a decimal.
     */
    public MarkerOptions getTextOptions(Context context, Earthquake earthquake, Location2 userLocation) {
        double distance = LocationUtils2.calculateLineDistance(userLocation.getLatitude(), userLocation.getLongitude(), earthquake.getLat(), earthquake.getLng());
        TextView label = new TextView(context);
        // Above 100 the value is rounded to a whole number and otherwise to one decimal, then the
        // unit_km string is appended: 123.4 prints as 123 and 45.67 as 45.7.
        label.setText(new DecimalFormat(distance > 100 ? "0" : "0.0").format(distance) + context.getString(R.string.unit_km));
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.parseColor(earthquake.getMagColor()));
        label.setPadding(DimenUtils.dp2px(context, 2), 0, DimenUtils.dp2px(context, 2), 0);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        label.setBackgroundResource(R.drawable.map_overlay_text_background);
        // The position is the plain average of the coordinates: a user at (30, 100) and a quake at
        // (40, 110) put the label at (35, 105).
        return new MarkerOptions().position(new LatLng((earthquake.getLat() + userLocation.getLatitude()) / 2, (earthquake.getLng() + userLocation.getLongitude()) / 2)).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(label, true)));
    }

    /**
     * Removes every ring from every earlier addCircleToMap call, not just the last one.
     */
    public void removeCircleFromMap() {
        for (Circle circle : mPoiCircles) {
            circle.remove();
        }
        mPoiCircles.clear();
    }

    public void removeLineFromMap() {
        for (Polyline polyline : mPoiLines) {
            polyline.remove();
        }
        mPoiLines.clear();
    }

    public void removeTextFromMap() {
        for (Marker text : mPoiTexts) {
            text.remove();
        }
        mPoiTexts.clear();
    }
}
