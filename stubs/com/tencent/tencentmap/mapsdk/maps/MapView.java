// Stand-in for Tencent map's (腾讯地图) MapView of the vector map SDK, whose renderer is an
// Android-only native library: a plain view holding its TencentMap (the camera and the overlays
// the app adds). It draws no tiles. A tap on it goes to the marker under the finger
// (TencentMap.onTap).
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);

    public MapView(Context context) {
        super(context);
    }

    public TencentMap getMap() {
        return map;
    }

    // Nothing renders, so there is nothing to start, pause or free.
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift counts as a tap where it lands; unlike the SDK's map, no drag or pinch
        // ever moves the camera.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
