/*
 * Draws earthquakes on the map. Each quake becomes a marker showing its magnitude on a badge
 * coloured by level, added through the base class so duplicates are skipped and the lookups work.
 * For a chosen quake it can also draw concentric circles scaled by magnitude, and a dashed line
 * from the user's location with a distance label at its midpoint. Circles, lines and labels are
 * kept in their own lists, outside the base marker lists, so each kind has its own remove method
 * and removeMarkersFromMap leaves them on the map.
 */
package cn.drabevex.earthquake.map.tmap.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TMapEarthquakeOverlay extends TMapBaseOverlay<Earthquake> {
    /**
     * Extra map shapes; each list is cleared only by its matching remove method.
     */
    protected ArrayList<Circle> mPoiCircles = new ArrayList<Circle>();
    protected ArrayList<Polyline> mPoiLines = new ArrayList<Polyline>();
    protected ArrayList<Marker> mPoiTexts = new ArrayList<Marker>();

    public TMapEarthquakeOverlay(TencentMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, Earthquake poiItem) {
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat("0.0").format(poiItem.getMag()));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, 0, 0, DimenUtils.dp2px(context, 5));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setWidth(DimenUtils.dp2px(context, 35));
        textView.setHeight(DimenUtils.dp2px(context, 35));
        textView.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, poiItem.getMagLevel()));
        return new MarkerOptions().position(new LatLng(poiItem.getLat(), poiItem.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * The same badge at a smaller 24dp size with 7sp text, used for history entries.
     */
    public MarkerOptions getHistoryOptions(Context context, Earthquake poiItem) {
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat("0.0").format(poiItem.getMag()));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, 0, 0, DimenUtils.dp2px(context, 3));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 7));
        textView.setWidth(DimenUtils.dp2px(context, 24));
        textView.setHeight(DimenUtils.dp2px(context, 24));
        textView.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, poiItem.getMagLevel()));
        return new MarkerOptions().position(new LatLng(poiItem.getLat(), poiItem.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Options are built for every entry, but addMarkerToMap skips entries that are already
     * present.
     */
    public void addHistorysToMap(Context context, List<Earthquake> earthquakelist) {
        for(Earthquake earthquake : earthquakelist) {
            addMarkerToMap(context, getHistoryOptions(context, earthquake), earthquake);
        }
    }

    public void addMarkersToMap(Context context, List<Earthquake> earthquakelist) {
        for(Earthquake earthquake : earthquakelist) {
            addMarkerToMap(context, getMarkerOptions(context, earthquake), earthquake);
        }
    }

    public void addCircleToMap(Context context, Earthquake earthquake) {
        // Draws one ring per whole unit of magnitude, each 50000 larger in radius than the last:
        // magnitude 3.7 gives i = 1, 2, 3 and radii 50000, 100000, 150000. A magnitude below 1
        // draws no ring. Fill and stroke both use the magnitude colour at 0.2 alpha, so the
        // overlapping rings grow more opaque towards the centre.
        for(int i = 1; i <= earthquake.getMag(); i++) {
            Circle circle = mMap.addCircle(new CircleOptions().center(new LatLng(earthquake.getLat(), earthquake.getLng())).radius(50000 * i).fillColor(ColorUtils.colorWithAlpha(0.2f, Color.parseColor(earthquake.getMagColor()))).strokeColor(ColorUtils.colorWithAlpha(0.2f, Color.parseColor(earthquake.getMagColor()))).strokeWidth(1f));
            mPoiCircles.add(circle);
        }
    }

    public void addLineToMap(Context context, Earthquake earthquake, Location2 userLocation) {
        // The dash pattern alternates 35 and 20, making the line from the user to the epicentre
        // dashed.
        List<Integer> pattern = new ArrayList<Integer>();
        pattern.add(35);
        pattern.add(20);
        Polyline line = mMap.addPolyline(new PolylineOptions().add(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), new LatLng(earthquake.getLat(), earthquake.getLng())).width(8).pattern(pattern).color(Color.parseColor(earthquake.getMagColor())));
        mPoiLines.add(line);
        // Each line gets a matching distance label, so mPoiLines and mPoiTexts grow together.
        Marker marker = mMap.addMarker(getTextOptions(context, earthquake, userLocation));
        mPoiTexts.add(marker);
    }

    public MarkerOptions getTextOptions(Context context, Earthquake earthquake, Location2 userLocation) {
        // The distance is shown as a whole number above 100 and with one decimal otherwise: 123.4
        // shows "123" and 56.78 shows "56.8", followed by the km unit string.
        double distance = LocationUtils2.calculateLineDistance(userLocation.getLatitude(), userLocation.getLongitude(), earthquake.getLat(), earthquake.getLng());
        TextView textView = new TextView(context);
        textView.setText(new DecimalFormat(distance > 100 ? "0" : "0.0").format(distance) + context.getString(cn.drabevex.earthquake.R.string.unit_km));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor(earthquake.getMagColor()));
        textView.setPadding(DimenUtils.dp2px(context, 2), 0, DimenUtils.dp2px(context, 2), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.map_overlay_text_background);
        // The label sits at the plain average of the two endpoints' latitudes and longitudes.
        return new MarkerOptions().position(new LatLng((earthquake.getLat() + userLocation.getLatitude()) / 2, (earthquake.getLng() + userLocation.getLongitude()) / 2)).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Removes every circle from the map and empties the list; does nothing when there are none.
     */
    public void removeCircleFromMap() {
        if (mPoiCircles != null && mPoiCircles.size() > 0) {
            for (Circle circle : mPoiCircles) {
                if (circle != null) {
                    circle.remove();
                }
            }
            mPoiCircles.clear();
        }
    }

    /**
     * Removes every dashed line; the distance labels need removeTextFromMap.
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
     * Removes the distance labels added by addLineToMap.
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
