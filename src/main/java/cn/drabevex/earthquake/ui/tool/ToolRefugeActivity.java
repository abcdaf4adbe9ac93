/*
 * Opens the refuge tool screen by choosing the refuge fragment that matches the configured map
 * type and placing it in the blank layout's container, the same dispatch EarthquakeMapActivity
 * uses for its map screen.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.earthquake.map.amap.AMapToolRefugeFragment;
import cn.drabevex.earthquake.map.gmap.GMapToolRefugeFragment;
import cn.drabevex.earthquake.map.lkmap.LKMapToolRefugeFragment;
import cn.drabevex.earthquake.map.tmap.TMapToolRefugeFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;

public class ToolRefugeActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        // TextUtils.equals treats a null map type as unequal to every literal, so null, like any
        // unknown value, adds no fragment.
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        if (TextUtils.equals(mapType, "amap")) {
            // replace swaps out whatever fragment the container holds, and the immediate commit
            // means the fragment exists as soon as onCreate returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new AMapToolRefugeFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (TextUtils.equals(mapType, "lkmap")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new LKMapToolRefugeFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (TextUtils.equals(mapType, "tmap")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new TMapToolRefugeFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (TextUtils.equals(mapType, "gmap")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GMapToolRefugeFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
