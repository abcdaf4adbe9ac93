package cn.drabevex.earthquake.map.gmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.EasyActivity;

/**
 * The Google map screens on the served Maps SDK: they open, but MapView.getMapAsync never answers
 * without the Play services app, so the map, its overlays and what loads with them never come.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapScreensTest {

    @Test
    public void theQuakeMapOpensButItsMapNeverBecomesReady() {
        GMapMapFragment fragment = new GMapMapFragment();
        EasyActivity activity = QuakeTesting.host(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("地震地图", ((TextView) activity.findViewById(cn.drabevex.android.R.id.titlebar_title)).getText().toString());
        assertNull(fragment.mMap);
        assertNull(fragment.mMapView.getParent());
        assertEquals("", ((TextView) activity.findViewById(R.id.earthquake_filter_tips_time)).getText().toString());
    }
}
