/*
 * Shows a map screen whose implementation depends on the map type setting read through
 * EarthquakeUtils.getMapTypeValue, with each of the four known values putting its own map fragment
 * into the blank layout's container.
 */
package cn.drabevex.earthquake.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.earthquake.map.amap.AMapMapFragment;
import cn.drabevex.earthquake.map.gmap.GMapMapFragment;
import cn.drabevex.earthquake.map.lkmap.LKMapMapFragment;
import cn.drabevex.earthquake.map.tmap.TMapMapFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;

public class EarthquakeMapActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        // Values other than amap, lkmap, tmap and gmap match no branch, leaving the screen empty.
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        if (TextUtils.equals(mapType, "amap")) {
            // commitNowAllowingStateLoss applies the replacement synchronously and does not throw
            // if state was already saved; the transaction is kept off the back stack.
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new AMapMapFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (TextUtils.equals(mapType, "lkmap")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new LKMapMapFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (TextUtils.equals(mapType, "tmap")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new TMapMapFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        } else if (TextUtils.equals(mapType, "gmap")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new GMapMapFragment()).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }

}
