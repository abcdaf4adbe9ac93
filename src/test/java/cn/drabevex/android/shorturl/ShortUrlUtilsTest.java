/*
 * Shortens links through ShortUrlUtils against a StubServer and follows the result. A web link
 * gets a short URL under the server's /s/ path, the same link gets the same short URL again, and
 * requesting it redirects to the original. A non-web scheme is refused with an error code. The
 * shorten helper turns the callback API into a blocking call for the tests.
 */
package cn.drabevex.android.shorturl;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShortUrlUtilsTest {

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

    /**
     * The callback stores the event in an AtomicReference, so its write is visible to the polling
     * thread whichever thread the callback runs on; await blocks until the event arrives.
     */
    private EasyObjectEvent<ShortUrl> shorten(String longUrl) {
        AtomicReference<EasyObjectEvent<ShortUrl>> result = new AtomicReference<>();
        ShortUrlUtils.shorten(context, longUrl, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aShortUrlIsMadeAndLeadsBackToTheLongOne() throws Exception {
        // The long URL points at the stub's own address, so the redirect target can be compared
        // exactly.
        String longUrl = server.getBaseUrl() + "/circle/postDetail?postId=1&uid=2";
        EasyObjectEvent<ShortUrl> event = shorten(longUrl);
        assertEquals(0, event.code);
        String shortUrl = event.data.getShortUrl();
        assertTrue(shortUrl, shortUrl.startsWith(server.getBaseUrl() + "/s/"));
        // A second call with the same link must return an identical short URL.
        assertEquals("the same link gets the same short URL", shortUrl, shorten(longUrl).data.getShortUrl());

        HttpURLConnection connection = (HttpURLConnection) new URL(shortUrl).openConnection();
        // Redirects are not followed; otherwise the connection would report the target page and
        // the 302 status and Location header would be lost.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        assertEquals(longUrl, connection.getHeaderField("Location"));
    }

    @Test
    public void aLinkThatIsNotWebIsRefused() {
        EasyObjectEvent<ShortUrl> event = shorten("ftp://example.org/file");
        // The refusal still reaches the callback, carrying code 40000 instead of the 0 seen on
        // success.
        assertEquals(40000, event.code);
    }
}
