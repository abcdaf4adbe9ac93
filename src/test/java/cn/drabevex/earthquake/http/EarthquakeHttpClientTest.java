/*
 * Calls EarthquakeHttpClient.list against a stub server and checks the quakes it returns for
 * paging, for magnitude, distance and province filters, and for the data source stored in
 * settings. list subscribes to the call, waits for the event and requires code 0. quakes applies
 * one filter and also requires the result to be a non-empty subset, smaller than the unfiltered
 * first page.
 */
package cn.drabevex.earthquake.http;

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
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.eventbus.bean.EasyListEvent;
import stubserver.StubServer;

/** The list's filters, paging and data source as the server applies them. */
@RunWith(RobolectricTestRunner.class)
public class EarthquakeHttpClientTest {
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

    private List<Earthquake> quakes(String rangel, String magl, String cityl) {
        List<Earthquake> quakes = list(rangel, magl, "", cityl, 50, 1).list;
        // A filtered page must be non-empty and shorter than the unfiltered page of up to 50, so a
        // filter the server ignores fails here.
        assertTrue(quakes.size() > 0 && quakes.size() < list("", "", "", "", 50, 1).list.size());
        return quakes;
    }

    private EasyListEvent<Earthquake> list(String rangel, String magl, String timel, String cityl, int count, int page) {
        AtomicReference<EasyListEvent<Earthquake>> result = new AtomicReference<>();
        // Empty strings leave those filters unset. The same two coordinates are sent with every
        // request.
        EarthquakeHttpClient.list(context, "", rangel, magl, timel, "", cityl, "30.66", "104.06", count, page).subscribe(result::set);
        // The event arrives asynchronously, so the test polls until subscribe has stored it.
        await(() -> result.get() != null);
        assertEquals(0, result.get().code);
        return result.get();
    }

    @Test
    public void pagesTheFilteredQuakes() {
        // With the year filter at 10 per page, pages 1 and 3 give 10 and 5 and page 4 is empty, so
        // 25 quakes match (10 + 10 + 5).
        assertEquals(10, list("", "", "year", "", 10, 1).list.size());
        assertEquals(5, list("", "", "year", "", 10, 3).list.size());
        assertEquals(0, list("", "", "year", "", 10, 4).list.size());
    }

    @Test
    public void appliesMagnitudeRangeAndPlace() {
        for (Earthquake quake : quakes("", "5", "")) {
            assertTrue(quake.getMag() >= 5);
        }
        for (Earthquake quake : quakes("300", "", "")) {
            assertTrue(quake.getPlace(), quake.getDistance() <= 300);
        }
        for (Earthquake quake : quakes("", "", "四川省")) {
            assertEquals("四川省", quake.getProvince());
        }
    }

    @Test
    public void followsTheDataSourceSetting() {
        // With no data source stored, the first quake comes from CENC.
        assertEquals("CENC", list("", "", "", "", 50, 1).list.get(0).getFrom());
        // The stored source is picked up by the very next request, after which every quake
        // returned must be from USGS.
        EarthquakeUtils.setDataFromValue(context, "USGS");
        assertTrue(list("", "", "", "", 50, 1).list.size() > 0);
        for (Earthquake quake : list("", "", "", "", 50, 1).list) {
            assertEquals("USGS", quake.getFrom());
        }
    }
}
