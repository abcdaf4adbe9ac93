/*
 * Builds the quake map and shelters host activities under two stored map types. It checks the
 * class of the fragment each one places in its blank_activity container. shown builds a fresh
 * activity through setup each time, so the map type set just before the call is the one it uses.
 */
package cn.drabevex.earthquake.map;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.earthquake.map.amap.AMapMapFragment;
import cn.drabevex.earthquake.map.amap.AMapToolRefugeFragment;
import cn.drabevex.earthquake.map.tmap.TMapMapFragment;
import cn.drabevex.earthquake.map.tmap.TMapToolRefugeFragment;
import cn.drabevex.earthquake.ui.EarthquakeMapActivity;
import cn.drabevex.earthquake.ui.tool.ToolRefugeActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;

/** The quake map and shelters hosts take the map screen of the map type in the settings. */
@RunWith(RobolectricTestRunner.class)
public class MapHostsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Class<?> shown(Class<? extends FragmentActivity> host) {
        FragmentActivity activity = Robolectric.buildActivity(host).setup().get();
        // findFragmentById on blank_activity returns the host's fragment; if the host added none,
        // getClass throws here.
        return activity.getSupportFragmentManager().findFragmentById(cn.drabevex.android.R.id.blank_activity).getClass();
    }

    @Test
    public void eachHostShowsTheScreenOfTheStoredMapType() {
        EarthquakeUtils.setMapTypeValue(context, "amap");
        assertEquals(AMapMapFragment.class, shown(EarthquakeMapActivity.class));
        assertEquals(AMapToolRefugeFragment.class, shown(ToolRefugeActivity.class));
        // Changing the stored type between builds is enough for the next hosts to pick the TMap
        // fragments.
        EarthquakeUtils.setMapTypeValue(context, "tmap");
        assertEquals(TMapMapFragment.class, shown(EarthquakeMapActivity.class));
        assertEquals(TMapToolRefugeFragment.class, shown(ToolRefugeActivity.class));
    }
}
