/*
 * Shared helpers for the goods screen tests. startServer points the app's "server_url" preference
 * at a new StubServer and clears the current user, so each test starts signed out against its own
 * server. signIn then registers a user through the PIN and sign-up endpoints. open builds an
 * activity under Robolectric, and await keeps draining the main looper until a condition holds,
 * because responses arrive from background threads. tap and layout make clicks and RecyclerView
 * binding behave as on a device; call startServer before signIn or open so their requests reach
 * the new server.
 */
package cn.drabevex.dailycoupon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import stubserver.StubServer;

/** Drives the goods screens against the server stand-in in the goods tests (not a test itself). */
public final class GoodsScreens {

    /**
     * Private so the class is never instantiated; it holds only static helpers.
     */
    private GoodsScreens() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh server that the app reaches, and nobody signed in. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start();
        // Stored before any screen opens or any request runs, so the relative urls used by signIn
        // and by the screens go to this server's base url.
        PreferencesUtils.set(context(), "server_url", server.getBaseUrl());
        UserBaseUtils.clearCurUser(context());
        return server;
    }

    /** Signs a new user up on the server (PIN, then phone sign-up) and keeps them signed in. */
    public static UserBase signIn(StubServer server, String phone) {
        // The PIN request must come first, because the sign-up below sends server.getPin(phone).
        // The server has a PIN for the phone only after this call. tokenKey is the MD5 of the
        // package name, then "goods", then the phone; for phone 13800000002 the hashed text is the
        // package name followed by "goods13800000002".
        EasyHttp.post(context()).url("/api/pin/pinGet").param("pinType", "1").param("phone", phone)
                .param("actKey", "goods").param("tokenKey", MD5Utils.md5(context().getPackageName() + "goods" + phone))
                .executeToEasyBase();
        // The PIN response is not inspected here, and the sign-up result's data field is taken as
        // the UserBase that becomes the current user.
        UserBase user = EasyHttp.post(context()).url("/api/user/userPhoneSignUp").param("phone", phone)
                .param("newPwd", "secret123").param("pin", server.getPin(phone))
                .executeToEasyObject(UserBase.class).data;
        UserBaseUtils.setCurUser(context(), user);
        return user;
    }

    /** Runs the main looper until the condition holds (requests run on RxJava's io threads). */
    public static void await(BooleanSupplier condition) {
        // The deadline is 30 seconds of wall time. Each round idles first and then checks, so a
        // condition that holds after the first idle returns without any sleep.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The 20 ms pause lets the io threads post their results to the main looper. A
                // condition that never holds costs the full 30 seconds and then ends in fail.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setClass retargets the intent at the requested type, so an intent taken from
        // getNextStartedActivity can be opened as is. setup runs the lifecycle up to resume, and
        // the idle then runs whatever those steps posted to the main looper.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(context(), type)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** A tap a person makes, later than ClickUtils' guard against double taps. */
    public static void tap(View view) {
        // Zeroing lastClickTime makes this click look long after the previous one, so taps made in
        // quick succession within one test all reach the listener.
        ClickUtils.lastClickTime = 0;
        view.performClick();
    }

    /** Lays the list out on a phone-sized screen so that its rows are bound. */
    public static void layout(RecyclerView list) {
        // Both specs are EXACTLY 480 by 4000, which leaves room for many rows.
        // findViewHolderForAdapterPosition then finds a holder for each early position; rows
        // beyond 4000 pixels stay unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }
}
