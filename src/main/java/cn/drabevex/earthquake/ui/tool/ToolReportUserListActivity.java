/*
 * Shows the current user's report list in a map fragment chosen by the map type setting, and
 * closes when no user is logged in.
 */
package cn.drabevex.earthquake.ui.tool;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.map.gmap.GMapToolReportListFragment;
import cn.drabevex.earthquake.map.tmap.TMapToolReportListFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapToolReportListFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;

public class ToolReportUserListActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no current user, the activity finishes before any layout is set.
        if (UserBaseUtils.getCurUser(this) == null) {
            finish();
            return;
        }
        setContentView(cn.drabevex.android.R.layout.blank_activity);

        String earthquake = getIntent().getStringExtra("earthquake");
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        // The fragment classes are the same ones ToolReportListActivity uses; only the action
        // value earthquakeReportUserList differs. A missing or empty earthquake extra becomes an
        // empty string, an unmatched map type adds nothing, and commits run immediately off the
        // back stack.
        if(TextUtils.equals(mapType, "gmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new GMapToolReportListFragment().put("action", "earthquakeReportUserList").put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TMapToolReportListFragment().put("action", "earthquakeReportUserList").put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
        if(TextUtils.equals(mapType, "tianmap")){
            getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, new TianMapToolReportListFragment().put("action", "earthquakeReportUserList").put("earthquake", TextUtils.isEmpty(earthquake)?"":earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
