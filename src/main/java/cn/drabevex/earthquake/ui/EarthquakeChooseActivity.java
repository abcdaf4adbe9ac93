/*
 * Reads the saved map type and puts that variant's home fragment into a blank layout, tagged with
 * action "choose". Any result is set by the hosted fragment, not by this activity.
 */
package cn.drabevex.earthquake.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.earthquake.map.gmap.GMapHomeFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapHomeFragment;
import cn.drabevex.earthquake.map.tmap.TMapHomeFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;

/**
 * Picks a quake: hosts the quake list of the current map type in "choose" mode, which returns the
 * tapped quake as JSON in the extra "earthquake" (RESULT_OK), or RESULT_CANCELED from its clear
 * action.
 */
public class EarthquakeChooseActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);

        // The three checks are separate, and a map type other than gmap, tmap or tianmap leaves
        // the layout empty with no fragment.
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        if (TextUtils.equals(mapType, "gmap")) {
            // commitNow attaches the fragment before onCreate returns. With no back stack entry,
            // Back closes the activity rather than removing the fragment.
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new GMapHomeFragment().put("action", "choose")).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if (TextUtils.equals(mapType, "tmap")) {
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TMapHomeFragment().put("action", "choose")).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if (TextUtils.equals(mapType, "tianmap")) {
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TianMapHomeFragment().put("action", "choose")).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
