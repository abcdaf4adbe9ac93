/*
 * Shows shelter points on an AMap using the base overlay's point list and index scheme. Each
 * marker icon is the refuge drawable set as a TextView's background and rendered to a bitmap.
 * getMarkerOptions gives the small icon used by addMarkersToMap. getCurrentMarkerOptions builds
 * the larger one, which a caller can pass straight to addMarkerToMap.
 */
package cn.drabevex.earthquake.map.amap.overlay;

import android.content.Context;
import android.widget.TextView;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.ui.tool.ToolRefuge;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.List;

/**
 * Shelters on an AMap: the refuge icon at 24dp, or 35dp for the one in focus.
 */
public class AMapToolRefugeOverlay extends AMapBaseOverlay<ToolRefuge> {

    public AMapToolRefugeOverlay(AMap map) {
        super(map);
    }

    @Override
    public MarkerOptions getMarkerOptions(Context context, ToolRefuge poi) {
        return refugeOptions(context, poi, 24);
    }

    public MarkerOptions getCurrentMarkerOptions(Context context, ToolRefuge poi) {
        return refugeOptions(context, poi, 35);
    }

    private MarkerOptions refugeOptions(Context context, ToolRefuge poi, int sizeDp) {
        TextView icon = new TextView(context);
        icon.setWidth(DimenUtils.dp2px(context, sizeDp));
        icon.setHeight(DimenUtils.dp2px(context, sizeDp));
        // The TextView holds no text, so its fixed width and height alone decide the rendered icon
        // size.
        icon.setBackgroundResource(R.drawable.ic_marker_refuge);
        return new MarkerOptions().position(new LatLng(poi.getLat(), poi.getLng())).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(icon, true)));
    }

    public void addMarkersToMap(Context context, List<ToolRefuge> refuges) {
        for (ToolRefuge refuge : refuges) {
            // Shelters equal to ones already shown are skipped, so calling this again with an
            // overlapping list only adds the new ones.
            addMarkerToMap(context, getMarkerOptions(context, refuge), refuge);
        }
    }
}
