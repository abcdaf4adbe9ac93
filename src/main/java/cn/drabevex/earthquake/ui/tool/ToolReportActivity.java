/*
 * Hosts a report fragment in a blank container, choosing the fragment class from the map type
 * setting and forwarding the earthquake intent extra under the same key.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.earthquake.map.gmap.GMapToolReportFragment;
import cn.drabevex.earthquake.map.tmap.TMapToolReportFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapToolReportFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;

public class ToolReportActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);

        String earthquake = getIntent().getStringExtra("earthquake");
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        // Each map type name has its own fragment, and a missing or empty extra is passed as an
        // empty string. A value matching none of the three names adds no fragment and leaves the
        // screen blank. Each commit runs immediately and is kept off the back stack.
        if(TextUtils.equals(mapType, "gmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new GMapToolReportFragment().put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TMapToolReportFragment().put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tianmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TianMapToolReportFragment().put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
