/*
 * Shows earthquakes as magnitude-labelled markers in two sizes, larger for current events and
 * smaller for history. Both sizes are added through the base overlay's item and marker lists, so
 * lookups, duplicate skipping and removal work the same for both. It can also draw translucent
 * rings sized by magnitude around an epicentre, and a dotted line from a given location to the
 * epicentre with a distance label at its midpoint. Those rings, lines and labels sit in their own
 * lists and are cleared only by the matching remove methods, not by removeMarkersFromMap.
 */
package cn.drabevex.earthquake.map.lkmap.overlay;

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

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.Polygon;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.PolygonOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.PolylineOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 地震地图覆盖物
 */
public class LKMapEarthquakeOverlay extends LKMapBaseOverlay<Earthquake> {

    /**
     * Rings, lines and distance labels live outside mPoiList and mMarkerList. They have no item
     * lookup and can only be removed all at once.
     */
    protected ArrayList<Polygon> mPoiCircles = new ArrayList<>();
    protected ArrayList<Polyline> mPoiLines = new ArrayList<>();
    protected ArrayList<Marker> mPoiTexts = new ArrayList<>();

    public LKMapEarthquakeOverlay(LKMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, Earthquake earthquake) {
        TextView magLayout = new TextView(context);
        // Magnitude always shows one decimal; for example, 5 becomes "5.0".
        magLayout.setText(new DecimalFormat("0.0").format(earthquake.getMag()));
        magLayout.setGravity(Gravity.CENTER);
        magLayout.setTextColor(Color.parseColor("#FFFFFF"));
        // Bottom padding lifts the text inside the 35dp background, which is chosen by magnitude
        // level.
        magLayout.setPadding(0, 0, 0, DimenUtils.dp2px(context, 5));
        magLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        magLayout.setWidth(DimenUtils.dp2px(context, 35));
        magLayout.setHeight(DimenUtils.dp2px(context, 35));
        magLayout.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, earthquake.getMagLevel()));
        //给定位置和图标,创建标注覆盖物
        return new MarkerOptions().position(new LatLng(earthquake.getLat(), earthquake.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(magLayout, true)));
    }

    /**
     * Builds the same label as getMarkerOptions at a smaller scale: a 24dp box, 7sp text and 3dp
     * bottom padding.
     */
    public MarkerOptions getHistoryOptions(Context context, Earthquake earthquake) {
        TextView magLayout = new TextView(context);
        magLayout.setText(new DecimalFormat("0.0").format(earthquake.getMag()));
        magLayout.setGravity(Gravity.CENTER);
        magLayout.setTextColor(Color.parseColor("#FFFFFF"));
        magLayout.setPadding(0, 0, 0, DimenUtils.dp2px(context, 3));
        magLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 7));
        magLayout.setWidth(DimenUtils.dp2px(context, 24));
        magLayout.setHeight(DimenUtils.dp2px(context, 24));
        magLayout.setBackgroundResource(EarthquakeUtils.getEarthquakeLevelDrawableResId(context, earthquake.getMagLevel()));
        //给定位置和图标,创建标注覆盖物
        return new MarkerOptions().position(new LatLng(earthquake.getLat(), earthquake.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(magLayout, true)));
    }

    public void addHistorysToMap(Context context, List<Earthquake> earthquakes) {
        for (Earthquake earthquake : earthquakes) {
            // Goes through addMarkerToMap, so earthquakes already present by equals are skipped
            // and keep their existing icon.
            addMarkerToMap(context, getHistoryOptions(context, earthquake), earthquake);
        }
    }

    /**
     * 添加地震覆盖物到地图上
     *
     * @param context
     * @param earthquakes
     */
    public void addMarkersToMap(Context context, List<Earthquake> earthquakes) {
        for (Earthquake earthquake : earthquakes) {
            addMarkerToMap(context, getMarkerOptions(context, earthquake), earthquake);
        }
    }

    /**
     * 添加圆形覆盖物到地图上
     *
     * @param context
     * @param earthquake
     */
    public void addCircleToMap(Context context, Earthquake earthquake) {
        // Draws one ring per whole magnitude step from 1 up to the magnitude. For example, 3.7
        // gives rings 1, 2 and 3, and a magnitude below 1 gives none. The rings overlap, so with
        // 0.2 alpha each the area near the centre is shaded darkest.
        for (int mag = 1; mag <= earthquake.getMag(); mag++) {
            List<LatLng> polygonOptions = new ArrayList<>();
            // The radii are added straight to the coordinates, so they are in degrees. Magnitude 2
            // gives 1.0 degree east-west and 0.9 north-south.
            float colWidth = 0.5f * mag;//经向半径
            float rowHeight = 0.45f * mag;//纬向半径
            double delta_radian = 2 * Math.PI / 50;
            // 正n边形
            for (int i = 0; i <= 50; i++) {
                double radian = i * delta_radian;
                // Sine drives latitude and cosine drives longitude, so i = 0 starts due east of
                // the epicentre.
                double x = earthquake.getLat() + rowHeight * Math.sin(radian);
                double y = earthquake.getLng() + colWidth * java.lang.Math.cos(radian);
                polygonOptions.add(new LatLng(x, y));
            }
            Polygon polygon = (Polygon) mMap.addOverlay(
                    new PolygonOptions()
                            .points(polygonOptions)
                            .fillColor(ColorUtils.colorWithAlpha(0.2f, Color.parseColor(earthquake.getMagColor()))));
            mPoiCircles.add(polygon);
        }
    }

    /**
     * 添加直线覆盖物到地图上
     *
     * @param context
     * @param earthquake
     * @param location
     */
    public void addLineToMap(Context context, Earthquake earthquake, Location2 location) {
        List<LatLng> polylineOptions = new ArrayList<>();
        // The line runs from the given location to the epicentre. It is drawn 2 wide, dotted and
        // round-joined, in the magnitude colour.
        polylineOptions.add(new LatLng(location.getLatitude(), location.getLongitude()));
        polylineOptions.add(new LatLng(earthquake.getLat(), earthquake.getLng()));
        Polyline model = (Polyline) mMap.addOverlay(new PolylineOptions()
                .points(polylineOptions)
                .width(2)
                .dottedLine(true)
                .joinStyle("round")
                .color(Color.parseColor(earthquake.getMagColor())));
        mPoiLines.add(model);
        // Each line gets its own distance label, so mPoiLines and mPoiTexts grow together.
        // removeLineFromMap and removeTextFromMap must both be called to clear one drawing.
        Marker markerLine = (Marker) mMap.addOverlay(getTextOptions(context, earthquake, location));
        mPoiTexts.add(markerLine);
    }

    /**
     * Builds the distance label for addLineToMap in the magnitude colour. The label is placed at
     * the plain average of the two coordinates; for example, latitudes 30 and 32 give 31.
     */
    public MarkerOptions getTextOptions(Context context, Earthquake earthquake, Location2 location) {
        double distance = LocationUtils2.calculateLineDistance(location.getLatitude(), location.getLongitude(), earthquake.getLat(), earthquake.getLng());
        TextView timeView = new TextView(context);
        // Above 100 the decimal is dropped, so 123.4 shows "123", while 56.78 shows "56.8". The
        // unit_km string is appended in both cases.
        timeView.setText(new DecimalFormat(distance > 100 ? "0" : "0.0").format(distance) + context.getString(R.string.unit_km));
        timeView.setGravity(Gravity.CENTER);
        timeView.setTextColor(Color.parseColor(earthquake.getMagColor()));
        timeView.setPadding(DimenUtils.dp2px(context, 2), 0, DimenUtils.dp2px(context, 2), 0);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        timeView.setBackgroundResource(R.drawable.map_overlay_text_background);
        //给定位置和图标,创建标注覆盖物
        return new MarkerOptions().position(new LatLng((earthquake.getLat() + location.getLatitude()) / 2, (earthquake.getLng() + location.getLongitude()) / 2)).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(timeView, true)));
    }

    /**
     * Each of these bulk removals takes every overlay of one kind off the map and empties its
     * list, leaving item markers untouched.
     */
    public void removeCircleFromMap() {
        for (Polygon circle : mPoiCircles) {
            mMap.removeOverlay(circle);
        }
        mPoiCircles.clear();
    }

    public void removeLineFromMap() {
        for (Polyline line : mPoiLines) {
            mMap.removeOverlay(line);
        }
        mPoiLines.clear();
    }

    public void removeTextFromMap() {
        for (Marker text : mPoiTexts) {
            mMap.removeOverlay(text);
        }
        mPoiTexts.clear();
    }
}
