/*
 * Shared helpers for module tests against the server stub. startServer() must run before any
 * request and stopServer() after the test: the first installs a global RxJava scheduler hook and
 * points the app's server_url at the stub, and the second removes the hook. await() drives the
 * main looper for posted results, login() builds a signed-in user through the stub's PIN, sign-up
 * and login endpoints, and rowTexts() lays out a list to read its rows.
 */
package cn.drabevex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseHttpClient;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the shared-module tests share: the server stand-in, waiting for requests, a real login. */
public class SharedTestSupport {

    /**
     * Starts the server stand-in and points the app at it. Work the app puts on RxJava's io
     * scheduler runs at once on the calling thread, so a request has answered when the call that
     * starts it returns; its result reaches the main looper, which await() runs.
     */
    public static StubServer startServer(Context context) throws IOException {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The user of an earlier test is kept in a static; it is unknown to a new server.
        UserBaseUtils.clearCurUser(context);
        StubServer server = StubServer.start();
        // Requests resolve against this base URL, so it is set only after start() has given the
        // stub its address.
        PreferencesUtils.set(context, "server_url", server.getBaseUrl());
        return server;
    }

    public static void stopServer(StubServer server) {
        server.stop();
        // Removes the trampoline hook so later tests get RxJava's normal io scheduler.
        RxJavaPlugins.reset();
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time; each round idles the main looper before
        // checking, so a condition that already holds after one idle returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The pause gives work on other threads time to post to the looper before the next
                // round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than swallowed, and the loop still runs on
                // until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /**
     * Signs a phone up with the PIN the server sends it, then logs in with phone and password at
     * the login endpoint and stores the answer as UserBaseUtils.parseUserLogin does for the login
     * screen.
     */
    public static UserBase login(EasyActivity activity, StubServer server, String phone) {
        ArrayMap<String, String> pin = new ArrayMap<>();
        pin.put("pinType", "1");
        pin.put("phone", phone);
        pin.put("actKey", "test");
        // The token is the MD5 of the package name, the actKey value "test" and the phone, joined
        // in that order.
        pin.put("tokenKey", MD5Utils.md5(activity.getPackageName() + "test" + phone));
        EasyHttp.post(activity).url("/api/pin/pinGet").params(pin).executeToEasyBase();
        ArrayMap<String, String> signUp = new ArrayMap<>();
        signUp.put("phone", phone);
        signUp.put("newPwd", "secret123");
        // The PIN is read back from the stub, so the pin request above has to come first.
        signUp.put("pin", server.getPin(phone));
        EasyHttp.post(activity).url("/api/user/userPhoneSignUp").params(signUp).executeToEasyBase();
        ArrayMap<String, String> account = new ArrayMap<>();
        account.put("act", phone);
        account.put("pwd", "secret123");
        // parseUserLogin stores the login answer as the current user, which getCurUser reads back
        // below.
        UserBaseUtils.parseUserLogin(activity, EasyHttp.post(activity).url(activity.getString(R.string.api_user_login)).params(account).executeToJson(),
                UserBaseHttpClient.UserLoginEvent.FLAG_ACCOUNT, false);
        UserBase user = UserBaseUtils.getCurUser(activity, false);
        assertNotNull(user);
        return user;
    }

    /** Lays the list out and reads the text of one view in each row. */
    public static List<String> rowTexts(RecyclerView list, int textViewId) {
        // Exact specs of 480 by 4000 pixels make the list create views for the rows that fit; rows
        // beyond that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textViewId);
            // A row without the given view is skipped, so the result can be shorter than the child
            // count.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
