/*
 * Shows the map location of a single report identified by the rid extra, picking the fragment from
 * the map type setting.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.earthquake.map.gmap.GMapToolReportLocationFragment;
import cn.drabevex.earthquake.map.tmap.TMapToolReportLocationFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapToolReportLocationFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;

public class ToolReportLocationActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);

        final String rid = BundleUtils.getExtra(getIntent(), "rid", "");
        final String uLat = BundleUtils.getExtra(getIntent(), "uLat", "");
        final String uLng = BundleUtils.getExtra(getIntent(), "uLng", "");
        // Without a rid the activity finishes right away, after setting the blank layout but
        // before any fragment is added.
        if (TextUtils.isEmpty(rid)) {
            finish();
            return;
        }

        String mapType =EarthquakeUtils.getMapTypeValue(activity);
        // Every fragment receives rid. Only the Tian map fragment also gets uLat and uLng, which
        // default to empty strings when absent. An unmatched map type leaves the screen blank.
        // Commits run immediately and stay off the back stack.
        if(TextUtils.equals(mapType, "gmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new GMapToolReportLocationFragment().put("rid", rid)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TMapToolReportLocationFragment().put("rid", rid)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tianmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TianMapToolReportLocationFragment(uLat, uLng).put("rid", rid)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
