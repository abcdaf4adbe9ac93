package cn.drabevex.adplus;

import static android.os.Looper.getMainLooper;
import static cn.drabevex.adplus.AdTesting.content;
import static cn.drabevex.adplus.AdTesting.context;
import static cn.drabevex.adplus.AdTesting.fullScreenAd;
import static cn.drabevex.adplus.AdTesting.network;
import static cn.drabevex.adplus.AdTesting.pass;
import static cn.drabevex.android.user.UserScreens.await;
import static cn.drabevex.android.user.UserScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.android.user.UserLoginActivity;
import cn.drabevex.android.user.UserScreens;
import cn.drabevex.easyandroid.EasyApplicationManager;
import cn.drabevex.easyandroid.dialog.EasyTypeImageDialogFragment;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubads.PlaceholderAd;
import stubserver.StubServer;

/**
 * The screen under the main screen (EasyMainActivity's parent) asks for an interstitial when its
 * data first loads and for a splash ad when the app comes back to the front. The ad networks'
 * stand-ins fill them with placeholders, the app's own ads come from the server stand-in, and a
 * VIP user gets none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlusInterstitialActivityTest {
    private StubServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdTesting.start();
        // A fresh app process: no screen of the app started yet.
        Field instance = EasyApplicationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        UserBaseUtils.clearCurUser(context());
        server.stop();
    }

    /** Opened from the app's splash, or as the app's first screen to start (it came to the front). */
    private AdPlusInterstitialActivity openScreen(boolean comesToTheFront) {
        if (!comesToTheFront) {
            screens.add(Robolectric.buildActivity(Activity.class).setup());
        }
        ActivityController<AdPlusInterstitialActivity> screen = Robolectric.buildActivity(AdPlusInterstitialActivity.class).setup();
        screens.add(screen);
        shadowOf(getMainLooper()).idle();
        return screen.get();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void interstitialShowsWhenTheScreenFirstLoadsAndCloses() {
        network("CSJ", "interstitial");
        AdPlusInterstitialActivity activity = openScreen(false);

        Dialog ad = fullScreenAd();
        assertNotNull(activity.adPlus.adBase());
        ad.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Closed, the network is let go and the screen goes on.
        assertFalse(ad.isShowing());
        assertNull(activity.adPlus.adBase());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anInterstitialThatWasNotShownLeavesTheNextOneFree() {
        network("GDT", "interstitial");
        PreferencesUtils.set(context(), "ad_plus_ad_percent", "CSJ:50;GDT:50");
        PreferencesUtils.set(context(), "ad_plus_app_id_csj", "app-csj");
        // Until the privacy policy is accepted, the screen's own ask for an ad is refused ...
        PolicyAgreementUtils.setPolicyAgreementAllow(context(), 0);
        AdPlusInterstitialActivity activity = openScreen(false);
        pass(Duration.ofSeconds(1));
        assertNull(activity.adPlus.adBase());

        // ... and once it is, the next ask goes on: CSJ, with no interstitial unit, fails and
        // GDT, tried next, shows its ad.
        PolicyAgreementUtils.setPolicyAgreementAllow(context(), 1);
        activity.adPlus.loadInterstitialAd(activity, false, "", "CSJ", null);
        Dialog ad = fullScreenAd();
        assertEquals("GDT", activity.adPlus.adBase().adBaseType());

        // The ad that was shown keeps the next one away for the interval (10 s).
        ad.onBackPressed();
        List<String> failures = new ArrayList<>();
        activity.adPlus.loadInterstitialAd(activity, new AdPlus.AdPlusListener() {
            @Override
            public void onAdFailed(String adBaseType, int code, String message) {
                failures.add(message);
            }
        });
        assertEquals(List.of("loadInterstitialAd interval time is to short"), failures);
    }

    @Test
    public void splashAdShowsWhenTheAppComesToTheFrontThenMovesOn() {
        network("GDT", "splash");
        AdPlusInterstitialActivity activity = openScreen(true);

        AdPlusSplashDialogFragment splash = shown(activity, AdPlusSplashDialogFragment.class);
        ViewGroup adLayout = (ViewGroup) content(splash.getDialog());
        await(() -> adLayout.getChildCount() == 1 && adLayout.getChildAt(0) instanceof PlaceholderAd);
        // Its countdown over, the ad closes and takes the splash with it.
        pass(Duration.ofMillis(PlaceholderAd.SPLASH_MILLIS));
        assertEquals(0, adLayout.getChildCount());
        await(() -> shown(activity, AdPlusSplashDialogFragment.class) == null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServersOwnAdShowsAndItsClickStartsItsAction() {
        network("SPECIAL", "interstitial");
        AdPlusInterstitialActivity activity = openScreen(false);

        await(() -> shown(activity, EasyTypeImageDialogFragment.class) != null);
        assertEquals(1, server.getAdEventCount("1005", "served"));
        tap(shown(activity, EasyTypeImageDialogFragment.class).getDialog().findViewById(R.id.easy_dialog_img));
        Intent action = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.drabevex.android.user.UserVipInfoActivity", action.getComponent().getClassName());
        await(() -> server.getAdEventCount("1005", "clicked") == 1);
    }

    @Test
    public void aVipUserSeesNoAds() {
        network("GDT", "splash", "interstitial", "banner");
        String phone = "13800138123";
        UserScreens.signUp(server, phone);
        UserBaseUtils.clearCurUser(context());
        server.setVip(phone, 21, "");
        ActivityController<UserLoginActivity> login = UserScreens.open(UserLoginActivity.class, new Intent());
        tap(login.get(), R.id.user_login_policy_agreement_layout);
        UserScreens.type(login.get(), R.id.login_input_account, phone);
        UserScreens.type(login.get(), R.id.login_input_lpwd, UserScreens.PASSWORD);
        tap(login.get(), R.id.user_login_btn);
        await(login.get()::isFinishing);
        login.pause().stop().destroy();
        assertTrue(UserBaseUtils.isVip(context()));

        // The splash screen still comes up when the app comes to the front, but with no ad in it;
        // no interstitial when the screen asks, no banner where a screen has room for one.
        AdPlusInterstitialActivity activity = openScreen(true);
        ViewGroup splash = (ViewGroup) content(shown(activity, AdPlusSplashDialogFragment.class).getDialog());
        PreferencesUtils.set(context(), "ad_plus_ad_interval_last_time", 0L);
        activity.showInterstitialAd();
        ViewGroup banner = AdTesting.bannerScreen();
        pass(Duration.ofSeconds(1));

        assertFalse(AdTesting.holdsAd(splash));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(AdTesting.holdsAd(content(dialog)));
        }
        assertFalse(AdTesting.holdsAd(banner));
        assertNull(activity.adPlus.adBase());
    }
}
