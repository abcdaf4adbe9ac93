/*
 * Builds Google Maps marker icons for refuge points by rendering a TextView with the refuge
 * drawable as background into a bitmap. A 24dp icon marks a normal refuge, and a 35dp icon marks
 * the one the fragment currently has selected. addMarkersToMap hands each refuge with its normal
 * options to the base class's addMarkerToMap.
 */
package cn.drabevex.earthquake.map.gmap.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.tool.ToolRefuge;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class GMapToolRefugeOverlay extends GMapBaseOverlay<ToolRefuge> {
    public GMapToolRefugeOverlay(GoogleMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, ToolRefuge refuge) {
        // The text is empty, so the view serves only to size the drawable before it is captured.
        TextView view = new TextView(context);
        view.setText("");
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextColor(Color.parseColor("#FFFFFF"));
        view.setPadding(0, DimenUtils.dp2px(context, 5), 0, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        // The 24dp square fixes the normal icon size; getCurrentMarkerOptions differs only in
        // using 35dp.
        view.setWidth(DimenUtils.dp2px(context, 24));
        view.setHeight(DimenUtils.dp2px(context, 24));
        view.setBackgroundResource(R.drawable.ic_marker_refuge);

        final MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(refuge.getLat(), refuge.getLng()))
                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(view, true)));
        return markerOptions;
    }

    /**
     * Same construction as getMarkerOptions but 35dp square, used to highlight the tapped refuge.
     */
    public MarkerOptions getCurrentMarkerOptions(Context context, ToolRefuge refuge) {
        TextView view = new TextView(context);
        view.setText("");
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextColor(Color.parseColor("#FFFFFF"));
        view.setPadding(0, DimenUtils.dp2px(context, 5), 0, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        view.setWidth(DimenUtils.dp2px(context, 35));
        view.setHeight(DimenUtils.dp2px(context, 35));
        view.setBackgroundResource(R.drawable.ic_marker_refuge);

        final MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(refuge.getLat(), refuge.getLng()))
                .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(view, true)));
        return markerOptions;
    }

    /**
     * Markers are added in list order with normal icons; an empty list adds nothing, and a null
     * list throws when iterated.
     */
    public void addMarkersToMap(Context context, List<ToolRefuge> items) {
        for (ToolRefuge item : items) {
            addMarkerToMap(context, getMarkerOptions(context, item), item);
        }
    }
}
