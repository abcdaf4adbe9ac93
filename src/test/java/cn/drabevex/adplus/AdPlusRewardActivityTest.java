/*
 * Tests the reward screen against the server stub, with every rewarded ad set to come from the
 * "GDT" network and video time driven through the main looper. Each test builds the screen, waits
 * for the network's full-screen placeholder dialog, advances time, closes the dialog with back and
 * then inspects the screen's result; a reward needs both a full video and a close.
 */
package cn.drabevex.adplus;

import static cn.drabevex.adplus.AdTesting.fullScreenAd;
import static cn.drabevex.adplus.AdTesting.network;
import static cn.drabevex.adplus.AdTesting.pass;
import static cn.drabevex.android.user.UserScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubads.PlaceholderAd;
import stubserver.StubServer;

/** The reward screen plays a network's rewarded video and answers with the reward once it is earned. */
@RunWith(RobolectricTestRunner.class)
public class AdPlusRewardActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AdTesting.start();
        // Only the reward style is configured, so the screen's ad id preference for this network
        // is "reward-gdt".
        network("GDT", "reward");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRewardComesAfterTheVideoIsWatchedToItsEnd() {
        AdPlusRewardActivity activity = Robolectric.buildActivity(AdPlusRewardActivity.class).setup().get();
        Dialog ad = fullScreenAd();
        // Advancing exactly VIDEO_MILLIS plays the placeholder video to its end.
        pass(Duration.ofMillis(PlaceholderAd.VIDEO_MILLIS));
        // Rewarded, the screen waits for the video to be closed.
        assertFalse(activity.isFinishing());
        ad.onBackPressed();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the network in adBaseType and "no_ad" in rewardType.
        assertEquals("GDT", shadowOf(activity).getResultIntent().getStringExtra("adBaseType"));
        assertEquals("no_ad", shadowOf(activity).getResultIntent().getStringExtra("rewardType"));
    }

    @Test
    public void aVideoClosedBeforeItsEndGrantsNothing() {
        AdPlusRewardActivity activity = Robolectric.buildActivity(AdPlusRewardActivity.class).setup().get();
        Dialog ad = fullScreenAd();
        pass(Duration.ofMillis(PlaceholderAd.VIDEO_MILLIS / 2));
        ad.onBackPressed();
        // A full video length more passes after the early close, so a reward that arrived late
        // would show up here; the screen neither finishes nor sets RESULT_OK.
        pass(Duration.ofMillis(PlaceholderAd.VIDEO_MILLIS));
        assertFalse(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
