/*
 * Shows refuge locations as icon-only markers through the shared base overlay, which keeps each
 * refuge and its marker at the same list position. Two sizes are built from the same refuge icon:
 * 24dp for ordinary markers and 35dp from getCurrentMarkerOptions.
 */
package cn.drabevex.earthquake.map.lkmap.overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.tool.ToolRefuge;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import java.util.List;

/**
 * 避难场所覆盖物
 */
public class LKMapToolRefugeOverlay extends LKMapBaseOverlay<ToolRefuge> {

    public LKMapToolRefugeOverlay(LKMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, ToolRefuge toolRefuge) {
        TextView magLayout = new TextView(context);
        // The text is empty, so the snapshot shows only the refuge icon background at the fixed
        // size.
        magLayout.setText("");
        magLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        magLayout.setTextColor(Color.parseColor("#FFFFFF"));
        magLayout.setPadding(0, DimenUtils.dp2px(context, 5), 0, 0);
        magLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        magLayout.setWidth(DimenUtils.dp2px(context, 24));
        magLayout.setHeight(DimenUtils.dp2px(context, 24));
        magLayout.setBackgroundResource(R.drawable.ic_marker_refuge);
        //给定位置和图标,创建标注覆盖物
        return new MarkerOptions().position(new LatLng(toolRefuge.getLat(), toolRefuge.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(magLayout, true)));
    }

    /**
     * Matches getMarkerOptions except for the 35dp size. Passing these options with a refuge to
     * addMarkerToMap gives a larger marker in place of the 24dp one.
     */
    public MarkerOptions getCurrentMarkerOptions(Context context, ToolRefuge toolRefuge) {
        TextView magLayout = new TextView(context);
        magLayout.setText("");
        magLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        magLayout.setTextColor(Color.parseColor("#FFFFFF"));
        magLayout.setPadding(0, DimenUtils.dp2px(context, 5), 0, 0);
        magLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(context, 10));
        magLayout.setWidth(DimenUtils.dp2px(context, 35));
        magLayout.setHeight(DimenUtils.dp2px(context, 35));
        magLayout.setBackgroundResource(R.drawable.ic_marker_refuge);
        //给定位置和图标,创建标注覆盖物
        return new MarkerOptions().position(new LatLng(toolRefuge.getLat(), toolRefuge.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(magLayout, true)));
    }

    /**
     * 添加避难场所覆盖物到地图上
     *
     * @param context
     * @param toolRefuges
     */
    public void addMarkersToMap(Context context, List<ToolRefuge> toolRefuges) {
        for (ToolRefuge toolRefuge : toolRefuges) {
            // A refuge already present by equals is skipped by addMarkerToMap, so repeated calls
            // with an overlapping list add only the new refuges.
            addMarkerToMap(context, getMarkerOptions(context, toolRefuge), toolRefuge);
        }
    }
}
