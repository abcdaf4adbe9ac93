/*
 * Picks the quake detail fragment that matches the stored map type and shows it in an empty
 * layout, passing the three intent extras on unchanged. Any map type other than amap, gmap or
 * lkmap, including an unknown one, falls through to the TianMap fragment.
 */
package cn.drabevex.earthquake.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.earthquake.map.amap.AMapEarthquakeDetailFragment;
import cn.drabevex.earthquake.map.gmap.GMapEarthquakeDetailFragment;
import cn.drabevex.earthquake.map.lkmap.LKMapEarthquakeDetailFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapEarthquakeDetailFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.util.BundleUtils;

/**
 * Shows one quake, given by the extras "id", "fromid" and/or "earthquake" (its JSON), with the
 * detail screen of the current map type.
 */
public class EarthquakeDetailActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.drabevex.android.R.layout.blank_activity);

        // A missing extra becomes an empty string rather than null, so the fragment always
        // receives all three keys.
        String id = BundleUtils.getExtra(getIntent(), "id", "");
        String fromid = BundleUtils.getExtra(getIntent(), "fromid", "");
        String earthquake = BundleUtils.getExtra(getIntent(), "earthquake", "");
        String mapType = EarthquakeUtils.getMapTypeValue(activity);
        // Tencent map has no detail screen: it gets the map-less one.
        EasyFragment fragment = TextUtils.equals(mapType, "amap") ? new AMapEarthquakeDetailFragment()
                : TextUtils.equals(mapType, "gmap") ? new GMapEarthquakeDetailFragment()
                : TextUtils.equals(mapType, "lkmap") ? new LKMapEarthquakeDetailFragment() : new TianMapEarthquakeDetailFragment();
        // The fragment replaces whatever the container holds and is committed at once without a
        // back-stack entry, so Back leaves the activity. The state-loss-allowing commit keeps a
        // commit made after state saving from throwing.
        getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, fragment.put("id", id).put("fromid", fromid).put("earthquake", earthquake)).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
