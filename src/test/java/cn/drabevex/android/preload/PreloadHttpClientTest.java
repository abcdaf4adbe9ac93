package cn.drabevex.android.preload;

import static cn.drabevex.android.SharedTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.SharedTestSupport;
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
        PreloadHttpClient.preloadList(context).subscribe();
        await(() -> !PreferencesUtils.get(context, "timestamp", "").isEmpty());
        assertEquals("20", PreferencesUtils.get(context, "page_size", ""));
        // A preloaded key overrides the config of the same name.
        assertEquals("1", ConfigUtils.getConfig(context, "app_auto_update"));
        // The server sent its clock, so the local time of the round trip is kept beside it.
        assertFalse(PreferencesUtils.get(context, "timestamp_offset", "").isEmpty());
    }
}
