/*
 * Shows refuge sites as map markers, using the base overlay's parallel item and marker lists. Each
 * marker is an empty TextView whose refuge drawable background becomes the icon once viewShot
 * captures it. Two icon sizes are available: 24dp for ordinary markers and 35dp from
 * getCurrentMarkerOptions.
 */
package cn.drabevex.earthquake.map.tmap.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.drabevex.earthquake.ui.tool.ToolRefuge;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.List;

public class TMapToolRefugeOverlay extends TMapBaseOverlay<ToolRefuge> {

    public TMapToolRefugeOverlay(TencentMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, ToolRefuge poiItem) {
        TextView textView = new TextView(context);
        textView.setText("");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, DimenUtils.dp2px(context, 5), 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setWidth(DimenUtils.dp2px(context, 24));
        textView.setHeight(DimenUtils.dp2px(context, 24));
        textView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.ic_marker_refuge);
        return new MarkerOptions().position(new LatLng(poiItem.getLat(), poiItem.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Identical to getMarkerOptions except for the larger 35dp icon.
     */
    public MarkerOptions getCurrentMarkerOptions(Context context, ToolRefuge poiItem) {
        TextView textView = new TextView(context);
        textView.setText("");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setPadding(0, DimenUtils.dp2px(context, 5), 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        textView.setWidth(DimenUtils.dp2px(context, 35));
        textView.setHeight(DimenUtils.dp2px(context, 35));
        textView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.ic_marker_refuge);
        return new MarkerOptions().position(new LatLng(poiItem.getLat(), poiItem.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(textView, true)));
    }

    /**
     * Builds 24dp options for each refuge; refuges already present by equals() are skipped by
     * addMarkerToMap.
     */
    public void addMarkersToMap(Context context, List<ToolRefuge> refugelist) {
        for(ToolRefuge refuge : refugelist) {
            addMarkerToMap(context, getMarkerOptions(context, refuge), refuge);
        }
    }
}
