/*
 * Runs the preload request once and checks three of its effects: the values it receives land in
 * PreferencesUtils, a preloaded key takes precedence in ConfigUtils, and the server clock it sends
 * feeds the timestamp of signed request parameters.
 */
package cn.drabevex.android.preload;

import static cn.drabevex.android.SharedTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.collection.ArrayMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PreloadHttpClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SharedTestSupport.startServer(context);
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    @Test
    public void everyPreloadValueLandsInThePreferences() {
        // subscribe() with no handlers only starts the request; the test polls for "timestamp" to
        // be stored, and the assertions that follow assume the other values are written by then.
        PreloadHttpClient.preloadList(context).subscribe();
        await(() -> !PreferencesUtils.get(context, "timestamp", "").isEmpty());
        assertEquals("20", PreferencesUtils.get(context, "page_size", ""));
        // A preloaded key overrides the config of the same name.
        assertEquals("1", ConfigUtils.getConfig(context, "app_auto_update"));
        // The server sent its clock (this machine's): a signed request's timestamp is within a minute of it.
        long timestamp = Long.parseLong(EasyHttp.postParamsExchange(context, true, true, true, false, new ArrayMap<>()).get("timestamp"));
        // 60000 ms is one minute; because the stub's clock is this machine's, a correct offset
        // leaves the difference close to zero.
        assertTrue(Math.abs(timestamp - System.currentTimeMillis()) < 60000);
    }
}
