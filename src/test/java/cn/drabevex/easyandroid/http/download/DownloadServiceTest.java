/*
 * Exercises downloads against a StubServer that is started before each test and stopped after it.
 * setUp fetches the served file once, outside the code under test, so every test can compare
 * downloaded bytes with it. The first test subscribes to FileDownloadUtils and checks the event
 * stream: a start event with code 1, progress events with code 2, and a final event with code 0
 * that carries the saved file. The second runs DownloadService by hand and waits for the view
 * intent it starts. The third stops the server so both downloads fail, then checks the retry
 * notifications. Results that arrive on other threads are awaited with idleUntil, which also
 * drains the main looper.
 */
package cn.drabevex.easyandroid.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.http.utils.FileDownloadUtils;
import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileProviderUtils;
import stubserver.StubServer;

/** Downloads from the server land in the app's files, reporting their progress on the way. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private String url;
    /**
     * Bytes the server returned for url, read once in setUp; every successful download must match
     * them exactly.
     */
    private byte[] served;

    /** FileProvider keeps the folders of the first test that used it; each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is read reflectively with a null receiver; clearing
        // it makes FileProvider build its roots again from this test's directories the next time
        // it is used.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown stops it, and the failure test stops it early.
        server = StubServer.start();
        url = server.getBaseUrl() + "/files/earthquakes.json";
        // If the server cannot serve the file, setUp throws before any test body runs.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds, and idles the main looper each
     * round so that work posted there is delivered; on timeout it returns quietly and leaves the
     * failure to the assertions that follow.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eventsGoFromStartThroughProgressToTheSavedFile() throws Exception {
        List<DownloadEvent> events = new ArrayList<>();
        FileDownloadUtils.downloadFile(app, url, CacheUtils.getCacheFileDir(app), "quakes.json").subscribe(events::add);
        // Waits for the terminal event, code 0, which must be the last one in the list.
        idleUntil(() -> !events.isEmpty() && events.get(events.size() - 1).code == 0);

        assertEquals(1, events.get(0).code);
        // The start event already carries the full size, so its total must equal the served
        // length.
        assertEquals(served.length, events.get(0).total);
        long progress = 0;
        // Every event between the first and the last is progress with code 2, and progress never
        // goes backwards; the last value seen must reach the full size, so a download with no
        // progress events fails here unless the file is empty.
        for (DownloadEvent event : events.subList(1, events.size() - 1)) {
            assertEquals(2, event.code);
            assertTrue(event.progress >= progress);
            progress = event.progress;
        }
        assertEquals(served.length, progress);
        DownloadEvent end = events.get(events.size() - 1);
        // The file lands in the cache file directory under the requested name, and its bytes equal
        // the served ones.
        assertEquals(new File(CacheUtils.getCacheFileDir(app), "quakes.json"), end.file);
        assertArrayEquals(served, Files.readAllBytes(end.file.toPath()));
    }

    @Test
    public void theServiceSavesTheFileAndOpensIt() throws Exception {
        // Registers an activity that handles ACTION_VIEW for application/json with the default
        // category, so the service's view intent has an activity to resolve to.
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW, "application/json");
        views.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.viewer", "Viewer"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.viewer", "Viewer"), views);

        // start only records the service intent on the application; the test takes that intent
        // back and runs the service itself with create and startCommand.
        DownloadService.newDownloadIntent().url(url).start(app);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // No file name was given, so the expected name is the last path segment of url.
        File saved = new File(CacheUtils.getCacheFileDir(app), "earthquakes.json");
        List<Intent> opened = new ArrayList<>();
        // Each poll takes at most one started activity off the queue; waiting stops once the first
        // one has arrived.
        idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                opened.add(next);
            }
            return !opened.isEmpty();
        });

        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        assertEquals(Intent.ACTION_VIEW, opened.get(0).getAction());
        // The opened data must equal the URI that FileProviderUtils gives for the saved file.
        assertEquals(FileProviderUtils.getUriForFile(app, saved), opened.get(0).getData());
    }

    @Test
    public void eachFailedDownloadOffersToRetryItsOwnUrl() throws Exception {
        // Stopping the server first makes every request in this test fail.
        server.stop();
        String other = server.getBaseUrl() + "/files/shelters.json";
        // One service instance handles both starts, so it has to keep the two failures and their
        // urls apart.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        for (String each : new String[]{url, other}) {
            DownloadService.newDownloadIntent().url(each).start(app);
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Waits until each of the two failed downloads has posted its notification.
        idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 2);

        List<String> retried = new ArrayList<>();
        for (Notification failed : shadowOf(notifications).getAllNotifications()) {
            assertEquals(app.getString(R.string.download_failed), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The notification's content intent holds the retry: type download, with the failed
            // url in the action extra.
            Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
            assertEquals("download", retry.getStringExtra("type"));
            retried.add(retry.getStringExtra("action"));
        }
        // Checked with contains, so the order in which the notifications are listed does not
        // matter.
        assertTrue(retried.contains(url));
        assertTrue(retried.contains(other));
    }
}
