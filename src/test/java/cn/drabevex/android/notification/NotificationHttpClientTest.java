/*
 * Checks two notification paths against a StubServer. notificationUnReadQty fetches an unread
 * count that NotificationUtils then reports for the context. The server's notification page is
 * fetched directly over HTTP. Both tests use the Robolectric application as their context.
 */
package cn.drabevex.android.notification;

import static cn.drabevex.android.SharedTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** The unread count that the main screen syncs, and the page that the mine screen opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHttpClientTest {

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
    public void unreadCountCountsWhatCameAfterTheLastRead() {
        // The request runs asynchronously; with no last-read time stored, the count read back must
        // reach 3.
        NotificationHttpClient.notificationUnReadQty(context);
        await(() -> NotificationUtils.getUnReadQty(context) == 3);

        // The last-read time is stored as a millisecond string set to now, which puts every
        // notification before it, so the next sync must bring the count to 0.
        PreferencesUtils.set(context, "notification_last_read_time", "" + System.currentTimeMillis());
        NotificationHttpClient.notificationUnReadQty(context);
        await(() -> NotificationUtils.getUnReadQty(context) == 0);
    }

    @Test
    public void theNotificationPageListsThem() throws Exception {
        // A plain URL fetch bypasses the app's client; the page is decoded as UTF-8 so the Chinese
        // titles compare correctly.
        try (InputStream in = new URL(server.getBaseUrl() + "/notification/list").openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the order of the two titles is checked; the whole page serves as the failure
            // message.
            assertTrue(page, page.indexOf("防震减灾小知识") < page.indexOf("震感上报功能上线"));
        }
    }
}
