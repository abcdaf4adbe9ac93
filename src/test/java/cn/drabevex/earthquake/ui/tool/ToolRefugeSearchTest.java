/*
 * Checks the shelter search by calling EarthquakeHttpClient.refugeSearch against a stub server
 * started for each test. search() subscribes to the reply as a list of ToolRefuge, waits until it
 * arrives, checks that its code is 0 and returns the list. The test then checks names, address
 * prefixes and distance order for three points.
 */
package cn.drabevex.earthquake.ui.tool;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import stubserver.StubServer;

/** Shelters near a point come back nearest first, as the shelter maps ask for them. */
@RunWith(RobolectricTestRunner.class)
public class ToolRefugeSearchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<ToolRefuge> search(String lat, String lng) {
        // The reply arrives in a callback, so it is kept in an AtomicReference that the waiting
        // condition can read.
        AtomicReference<EasyListEvent<ToolRefuge>> result = new AtomicReference<>();
        EarthquakeHttpClient.refugeSearch(context, lat, lng, 200, 1).observeToEasyList(ToolRefuge.class).subscribe(result::set);
        await(() -> result.get() != null);
        // Code 0 marks success; a failed search ends the test here, before any list is read.
        assertEquals(0, result.get().code);
        return result.get().list;
    }

    @Test
    public void sheltersNearAPointComeNearestFirst() {
        List<ToolRefuge> beijing = search("39.92", "116.40");
        assertTrue(beijing.size() >= 2);
        assertEquals("皇城根遗址公园应急避难场所", beijing.get(0).getName());
        // Each address must start with the Beijing prefix, and each distance must be at least the
        // one before it; i == 0 skips that comparison for the first row.
        for (int i = 0; i < beijing.size(); i++) {
            assertTrue(beijing.get(i).getAddress(), beijing.get(i).getAddress().startsWith("北京市"));
            assertTrue(i == 0 || beijing.get(i - 1).getDistance() <= beijing.get(i).getDistance());
        }
        assertTrue(search("30.66", "104.06").get(0).getAddress().startsWith("四川省成都市"));
        // A point with no shelters near it still gives code 0 and an empty list, not null.
        assertTrue(search("45.0", "90.0").isEmpty());
    }
}
