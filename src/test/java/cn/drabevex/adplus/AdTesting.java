/*
 * Sets up the ad tests. start() brings up the server stub with ads switched on and the privacy
 * policy accepted, and network() writes the preferences that route every chosen ad style to one
 * network. The finders then look for the network's PlaceholderAd, either as a shown dialog's
 * content or anywhere in a view tree, while pass() advances the main looper's clock so timed ad
 * behaviour runs.
 */
package cn.drabevex.adplus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import cn.drabevex.android.user.UserScreens;
import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.ui.tool.ToolVibratorFragment;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubads.PlaceholderAd;
import stubserver.StubServer;

/** What the ad tests share: ads on, one ad network configured, the full-screen ads it shows (not a test itself). */
public final class AdTesting {

    private AdTesting() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server stand-in, nobody signed in, and what its preload (ads on) and an accepted privacy policy leave behind. */
    static StubServer start() throws Exception {
        StubServer server = UserScreens.startServer();
        PreferencesUtils.set(context(), "show_ad", "1");
        PolicyAgreementUtils.setPolicyAgreementAllow(context(), 1);
        return server;
    }

    /** Ads of the given styles (splash, banner, native, interstitial, reward) all come from one network. */
    public static void network(String adBaseType, String... styles) {
        // The network name is lowercased for the preference keys and ids but kept as given in the
        // percent rule; for "GDT" with "reward" this writes "GDT:100", then "app-gdt" under
        // "ad_plus_app_id_gdt" and "reward-gdt" under "ad_plus_reward_id_gdt".
        String type = adBaseType.toLowerCase(Locale.US);
        PreferencesUtils.set(context(), "ad_plus_ad_percent", adBaseType + ":100");
        PreferencesUtils.set(context(), "ad_plus_app_id_" + type, "app-" + type);
        for (String style : styles) {
            PreferencesUtils.set(context(), "ad_plus_" + style + "_id_" + type, style + "-" + type);
        }
    }

    /** The full-screen ad that a network shows, once it is on screen (its content is the network's placeholder). */
    public static Dialog fullScreenAd() {
        // A one-slot array lets the lambda below store the dialog it finds, since a lambda cannot
        // assign a local variable.
        Dialog[] ad = new Dialog[1];
        UserScreens.await(() -> {
            // Every matching dialog that is still showing is taken, so when several match, the
            // last one in the list wins.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && content(dialog) instanceof PlaceholderAd) {
                    ad[0] = dialog;
                }
            }
            return ad[0] != null;
        });
        return ad[0];
    }

    static View content(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Null when the dialog has no content frame or the frame is empty; otherwise the frame's
        // first child.
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    /**
     * A screen with room for a banner, which asks for one as the vibration tool does for the room
     * under its chart (that tool's layout is not in the tree yet); returns the room.
     */
    static ViewGroup bannerScreen() {
        return QuakeTesting.host(new ToolVibratorFragment()).findViewById(cn.drabevex.earthquake.R.id.tool_vibrator_ad_layout);
    }

    /** Whether a network's placeholder ad is in the view. */
    static boolean holdsAd(View view) {
        if (view instanceof PlaceholderAd) {
            return true;
        }
        // The instanceof check in the loop condition ends the walk at once for a leaf view; groups
        // are searched depth first and the first hit returns.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holdsAd(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Lets the time pass on the main thread (a video playing, a splash counting down). */
    public static void pass(Duration time) {
        // idleFor moves the paused looper's clock forward and runs every task that falls due in
        // that span, delayed ones included.
        shadowOf(getMainLooper()).idleFor(time);
    }
}
