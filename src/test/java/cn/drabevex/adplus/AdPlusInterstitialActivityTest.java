package cn.drabevex.adplus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.dialog.EasyTypeImageDialogFragment;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/**
 * The screen under the main screen (EasyMainActivity's parent) asks AdPlus for an interstitial
 * when its data first loads: the ad networks' stand-ins cannot fill one, the app's own ads come
 * from the server stand-in, and a VIP user gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlusInterstitialActivityTest {
    private Context context;
    private StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        PreferencesUtils.set(context, "server_url", server.getBaseUrl());
        // What the server's preload (ads on) and an accepted privacy policy leave behind.
        PreferencesUtils.set(context, "show_ad", "1");
        PreferencesUtils.set(context, "policy_agreement_allow_vercode", 1);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        UserBaseUtils.clearCurUser(context);
        server.stop();
    }

    private void adNetwork(String adBaseType, int percent) {
        String type = adBaseType.toLowerCase();
        String mix = PreferencesUtils.get(context, "ad_plus_ad_percent", "");
        PreferencesUtils.set(context, "ad_plus_ad_percent", (mix.isEmpty() ? "" : mix + ";") + adBaseType + ":" + percent);
        PreferencesUtils.set(context, "ad_plus_app_id_" + type, "app-" + type);
        PreferencesUtils.set(context, "ad_plus_interstitial_id_" + type, "interstitial-" + type);
    }

    /** Started from the screen before it (the splash, in the app), so not as a return from the background. */
    private AdPlusInterstitialActivity startScreen() {
        screens.add(Robolectric.buildActivity(Activity.class).setup());
        ActivityController<AdPlusInterstitialActivity> screen = Robolectric.buildActivity(AdPlusInterstitialActivity.class).setup();
        screens.add(screen);
        shadowOf(getMainLooper()).idle();
        return screen.get();
    }

    private static boolean interstitialShown(AdPlusInterstitialActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EasyTypeImageDialogFragment) {
                return true;
            }
        }
        return false;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void interstitialThatCannotLoadLeavesTheScreenGoingOn() {
        adNetwork("CSJ", 50);
        adNetwork("GDT", 50);

        AdPlusInterstitialActivity activity = startScreen();

        // Each network failed (the stand-ins answer CSJ -2 and GDT 3003) and was left out of the
        // next try; with none left AdPlus gave up.
        List<String> tried = new ArrayList<>(activity.adPlus.excludeAdBaseTypeList());
        Collections.sort(tried);
        assertEquals(Arrays.asList("CSJ", "GDT"), tried);
        assertNull(activity.adPlus.adBase());
        assertFalse(interstitialShown(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void vipUserGetsNoAdRequest() throws Exception {
        adNetwork("SPECIAL", 100);
        UserBaseUtils.setCurUser(context, GsonUtils.fromJson("{\"userId\":\"100001\",\"token\":\"t1\",\"vipType\":22}", UserBase.class));

        AdPlusInterstitialActivity activity = startScreen();
        assertNull(activity.adPlus.adBase());
        assertEquals(0, server.getAdEventCount("1005", "served"));
        assertFalse(interstitialShown(activity));

        // The same screen, once the user is no longer VIP and the ad interval has passed, gets the
        // server's interstitial and shows it.
        UserBaseUtils.clearCurUser(context);
        PreferencesUtils.set(context, "ad_plus_ad_interval_last_time", 0L);
        activity.showInterstitialAd();
        waitUntil(() -> server.getAdEventCount("1005", "opened") == 1);
        assertEquals(1, server.getAdEventCount("1005", "served"));
        assertTrue(interstitialShown(activity));
    }
}
