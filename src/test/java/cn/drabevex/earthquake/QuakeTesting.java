/*
 * Helpers shared by the quake tests. startServer stores a new StubServer's base url as
 * "server_url", and installSigned gives the package a single-certificate signature. await drains
 * the main looper until a condition holds, and host puts a fragment into a plain EasyActivity.
 * signUp registers a phone and makes it the current user, and layout binds RecyclerView rows.
 * Unlike the goods helpers, startServer leaves any current user in place, and signUp asserts the
 * PIN request's code.
 */
package cn.drabevex.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import com.google.gson.JsonObject;
import stubserver.StubServer;

/** What the quake tests share: the server stand-in, waiting for the app's io work, a signed-up user. */
public class QuakeTesting {

    public static StubServer startServer(Context context) throws Exception {
        StubServer server = StubServer.start();
        PreferencesUtils.set(context, "server_url", server.getBaseUrl());
        return server;
    }

    /**
     * Every installed app carries its signing certificate; Robolectric's package has none. This
     * one is not the app's key, so the app's signature checks fail as on a re-signed build.
     */
    public static void installSigned(Context context) {
        // The package info from getInternalMutablePackageInfo is what the shadow package manager
        // returns for this package, so replacing its signatures changes what the app reads about
        // itself.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
    }

    /** Runs the main looper until the condition holds (requests run on io threads). */
    public static void await(BooleanSupplier condition) {
        // 200 rounds with a 25 ms sleep allow at least five seconds of waiting before fail.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt is rethrown as an AssertionError, so the test fails instead of
                // carrying on.
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** A plain app activity holding one fragment, as the main screen's tabs hold theirs. */
    public static EasyActivity host(Fragment fragment) {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // The content is set after setup, replacing whatever the activity built, and
        // blank_activity provides the container the fragment goes into.
        activity.setContentView(cn.drabevex.android.R.layout.blank_activity);
        // commitNow adds the fragment at once, so its view exists when host returns. The idle then
        // runs work the fragment posted.
        activity.getSupportFragmentManager().beginTransaction().replace(cn.drabevex.android.R.id.blank_activity, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Signs a phone up on the server (PIN, then sign-up) and stores it as the current user. */
    public static UserBase signUp(Context context, StubServer server, String phone) {
        ArrayMap<String, String> pin = new ArrayMap<>();
        pin.put("phone", phone);
        pin.put("pinType", "1");
        pin.put("actKey", "quake");
        // tokenKey is the MD5 of the package name, then "quake", then the phone.
        pin.put("tokenKey", MD5Utils.md5(context.getPackageName() + "quake" + phone));
        // Asserting code 0 makes a refused PIN request fail here, before the sign-up asks the
        // server for a PIN it never issued.
        assertEquals(0, EasyHttp.post(context).url("/api/pin/pinGet").params(pin).executeToEasyBase().code);
        ArrayMap<String, String> signUp = new ArrayMap<>();
        signUp.put("phone", phone);
        signUp.put("newPwd", "secret123");
        // getPin returns the PIN the request above made the server issue for this phone, which is
        // why that request must come first.
        signUp.put("pin", server.getPin(phone));
        JsonObject json = EasyHttp.post(context).url("/api/user/userPhoneSignUp").params(signUp).executeToJson();
        // The "data" member of the sign-up response is parsed into the UserBase that becomes the
        // current user.
        UserBase user = GsonUtils.fromJson(json.getAsJsonObject("data"), UserBase.class);
        UserBaseUtils.setCurUser(context, user);
        return user;
    }

    /** Lays a list out at a phone's size, so its rows are bound. */
    public static RecyclerView layout(RecyclerView list) {
        // Exactly 480 by 800 pixels, so only rows within the first 800 pixels get bound view
        // holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
