/*
 * Shared helpers that the user tests pull in through a static import. startServer points the app
 * at a fresh server and logs out, open builds and sets up an activity, tap, type and text drive
 * views, and await idles the main looper until a condition holds. requestPin and signUp chain
 * these into the PIN flow, reading the PIN back from the server rather than from any message. The
 * dialog helpers find an alert dialog fragment in the activity or one level of child fragments,
 * and layout forces a list to bind its rows.
 */
package cn.drabevex.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** Drives the user screens against the server stand-in in the user tests (not a test itself). */
public final class UserScreens {

    /**
     * The password every signUp sets. Tests use it as the old password to show that it stops
     * working.
     */
    public static final String PASSWORD = "secret123";

    private UserScreens() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh server that the app reaches, and nobody signed in. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        // The app reads its server address from this preference, so it must be set before any
        // screen sends a request.
        PreferencesUtils.set(context(), "server_url", server.getBaseUrl());
        UserBaseUtils.clearCurUser(context());
        return server;
    }

    /** Runs the main looper until the condition holds (requests run on RxJava's io threads). */
    public static void await(BooleanSupplier condition) {
        // Polls for up to 10000 ms. Each round runs pending main-looper work, checks the
        // condition, then sleeps 20 ms so replies from other threads can arrive. That makes about
        // 500 rounds before fail.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets callbacks posted from the io threads reach the views before the
            // condition reads them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrows the interrupt unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setClass makes the caller's intent target the requested activity, and setup drives the
        // activity to a resumed, visible state.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(context(), type)).setup();
        // Runs work the screen posted while starting, so the returned screen has settled.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A tap a person makes, later than ClickUtils' 200 ms guard against double taps. */
    public static void tap(View view) {
        // Resetting the shared last-click time lets back-to-back taps pass the double-tap guard.
        // Without it, a second tap within 200 ms would be dropped.
        ClickUtils.lastClickTime = 0;
        view.performClick();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        // Works for any TextView, including edit fields, and returns the shown text as a plain
        // string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks the server stand-in for a PIN on the PIN form and reads it back from its test hook. */
    public static String requestPin(StubServer server, Activity activity, String phone) {
        // The phone goes into the form's own phone field, so the screen requests the PIN exactly
        // as a user's tap would.
        type(activity, R.id.user_pin_get_phone, phone);
        tap(activity, R.id.user_pin_get_btn);
        // The PIN request is answered off the main thread, so this waits until the server has
        // recorded a PIN for this phone.
        await(() -> server.getPin(phone) != null);
        return server.getPin(phone);
    }

    /** Signs a new user up on the sign-up screen, as the login screen's "register" opens it. */
    public static UserBase signUp(StubServer server, String phone) {
        ActivityController<UserPhoneSignUpActivity> controller = open(UserPhoneSignUpActivity.class, new Intent());
        UserPhoneSignUpActivity activity = controller.get();
        // The PIN read back from the server is typed into the code field, together with PASSWORD.
        type(activity, R.id.user_pin_get_code, requestPin(server, activity, phone));
        type(activity, R.id.user_pin_get_pwd, PASSWORD);
        tap(activity, R.id.user_pin_get_submit);
        // The sign-up screen finishes once the server accepts, and the user it stored is the
        // current user.
        await(activity::isFinishing);
        // Tears the finished screen down so it does not linger into the caller's test.
        controller.pause().stop().destroy();
        UserBase user = UserBaseUtils.getCurUser(context(), false);
        // Fails the test if sign-up left no current user. The returned user is the one later
        // screens see as logged in.
        assertNotNull(user);
        return user;
    }

    /**
     * The alert dialog the screen shows (EasyAlertDialogFragment), its text read from its view; a
     * screen made of one fragment shows it in that fragment's child manager.
     */
    public static EasyAlertDialogFragment dialog(FragmentActivity activity) {
        // Searches the activity's fragments and only one level of their children, so a dialog
        // nested deeper is not found.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EasyAlertDialogFragment) {
                return (EasyAlertDialogFragment) fragment;
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (child instanceof EasyAlertDialogFragment) {
                    return (EasyAlertDialogFragment) child;
                }
            }
        }
        // fail throws, so the return after it is never reached.
        fail("no dialog shown");
        return null;
    }

    public static String dialogText(FragmentActivity activity) {
        // Reads the content text from the dialog's own view, and fails through dialog when none is
        // shown.
        return ((TextView) dialog(activity).getDialog().findViewById(R.id.easy_dialog_content)).getText().toString();
    }

    public static void confirmDialog(FragmentActivity activity) {
        // Taps the positive button through tap, so the double-tap guard is reset first.
        tap(dialog(activity).getDialog().findViewById(R.id.easy_dialog_button_positive));
    }

    /** Lays a list out on a phone-sized screen so that its rows are bound. */
    public static RecyclerView layout(RecyclerView list) {
        // Exact specs of 480 by 2000 pixels give the list a fixed size, so one layout pass binds
        // the rows that fit. Without it, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    public static void assertToast(int stringId) {
        // Compares with the latest toast only, so an earlier toast with the expected text does not
        // count.
        assertEquals(context().getString(stringId), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
