/*
 * Hosts a report list fragment for the current map type, with the action earthquakeReportList and
 * the earthquake intent extra.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.earthquake.map.gmap.GMapToolReportListFragment;
import cn.drabevex.earthquake.map.tmap.TMapToolReportListFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapToolReportListFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;

public class ToolReportListActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);

        String earthquake = getIntent().getStringExtra("earthquake");
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        // The three branches differ only in fragment class, and a missing or empty extra becomes
        // an empty string. If the map type is none of gmap, tmap or tianmap, nothing is added and
        // the screen stays blank. Each transaction commits at once and is not added to the back
        // stack.
        if(TextUtils.equals(mapType, "gmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new GMapToolReportListFragment().put("action", "earthquakeReportList").put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TMapToolReportListFragment().put("action", "earthquakeReportList").put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tianmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TianMapToolReportListFragment().put("action", "earthquakeReportList").put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
