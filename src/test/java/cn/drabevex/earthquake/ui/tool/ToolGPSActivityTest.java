/*
 * Checks that the GPS screen shows a fed location fix, the shifted position and the place the
 * server finds for it, that it picks up fixes again after a pause, that it asks for permission
 * instead of locating, and that the policy dialog's link opens the agreement page. Each test
 * starts a stub server, marks the policy as agreed and enables the GPS provider of the shadow
 * LocationManager. Fixes only reach the screen once it has registered for updates, so every test
 * idles the main looper 100 ms after setup and before it calls simulateLocation.
 */
package cn.drabevex.earthquake.ui.tool;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyWebActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import stubserver.StubServer;

/** The GPS tool shows the fix the LocationManager gives and the place the server finds there. */
@RunWith(RobolectricTestRunner.class)
public class ToolGPSActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test answers the place lookup the screen makes for each fix;
        // tearDown stops it so the next test can start its own.
        server = QuakeTesting.startServer(context);
        // Agreement value 1 keeps the policy prompt out of the way; the policy test overwrites it
        // with 0 after this runs.
        PolicyAgreementUtils.setPolicyAgreementAllow(context, 1);
        // The provider is enabled so that the screen's update request and simulateLocation both go
        // to a provider that is on.
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Building with setup() runs the activity through create, start and resume, but the location
     * request is only made after the idle below, so the returned screen is ready for
     * simulateLocation.
     */
    private ToolGPSActivity start() {
        ToolGPSActivity activity = Robolectric.buildActivity(ToolGPSActivity.class).setup().get();
        // The screen asks for updates 100 ms after it first shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * The id must point at a TextView, or the cast fails.
     */
    private static String text(ToolGPSActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFedPositionAndItsPlace() {
        // Permissions are granted before the screen starts because it checks them when it decides
        // whether to ask for updates; the permission test leaves this out.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ToolGPSActivity activity = start();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.931);
        fix.setLongitude(116.41);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to the listener the screen registered during start().
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);

        // Latitude, longitude and accuracy are written from the fix itself, but the place text
        // only appears once the server answers, so the test waits for it before checking any of
        // them.
        await(() -> text(activity, R.id.tool_gps_location).contains("东城区"));
        assertEquals("纬度: 39.931°", text(activity, R.id.tool_gps_lat));
        assertEquals("经度: 116.41°", text(activity, R.id.tool_gps_lng));
        // The accuracy was set as the float 8, so it is shown as 8.0.
        assertEquals("精度: 8.0米", text(activity, R.id.tool_gps_accuracy));
        // Inside China the shifted (GCJ-02) position is shown and kept as the user's.
        assertEquals("经度（纠偏）: " + LocationUtils2.getUserLng(context) + "°", text(activity, R.id.tool_gps_lng_correct));
        // The stored longitude is the shifted one, so it differs from the raw 116.41 and here lies
        // east of it.
        assertTrue(LocationUtils2.getUserLng(context) > 116.41);
        assertTrue(text(activity, R.id.tool_gps_location), text(activity, R.id.tool_gps_location).contains("城市: 北京市"));
    }

    @Test
    public void afterThePausedScreenResumesItShowsNewFixes() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The controller is kept, not just the activity, so the same screen can be paused and
        // resumed later.
        ActivityController<ToolGPSActivity> controller = Robolectric.buildActivity(ToolGPSActivity.class).setup();
        ToolGPSActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LocationManager locations = context.getSystemService(LocationManager.class);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.931);
        fix.setLongitude(116.41);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("纬度: 39.931°", text(activity, R.id.tool_gps_lat));

        // If the screen stopped listening on pause and did not register again on resume, the
        // second fix would never arrive and the latitude would stay 39.931.
        controller.pause().resume();
        // Past the two seconds (of the wall clock) the screen waits between shown fixes.
        Thread.sleep(2100);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(31.23);
        moved.setLongitude(121.47);
        moved.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("纬度: 31.23°", text(activity, R.id.tool_gps_lat));
    }

    @Test
    public void withoutLocationPermissionItAsksInsteadOfLocating() {
        // No permission is granted here, so the shadow application reports both location
        // permissions as denied.
        ToolGPSActivity activity = start();
        LoadingLayout loading = activity.findViewById(R.id.loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(activity.getString(R.string.tool_gps_message), loading.getLoadingTextView().getText().toString());
        // An empty request list for GPS shows that the screen never asked for updates.
        assertTrue(shadowOf(context.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void thePolicyDialogsAgreementLinkOpensTheAgreementPage() throws Exception {
        // Value 0 marks the policy as not agreed, so the click below opens the policy dialog.
        PolicyAgreementUtils.setPolicyAgreementAllow(context, 0);
        ToolGPSActivity activity = start();
        // lastClickTime is a static field, so it survives from earlier actions in the same run; it
        // is zeroed so that this click starts from a known state.
        ClickUtils.lastClickTime = 0;
        ((LoadingLayout) activity.findViewById(R.id.loading_layout)).getLoadingTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) expects the policy dialog to be the only fragment in the activity's manager.
        EasyAlertDialogFragment dialog = (EasyAlertDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TextView tips = dialog.getDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_content);
        Spanned text = (Spanned) tips.getText();
        // The first clickable span must be the agreement link; the next assert checks the text it
        // covers.
        ClickableSpan agreement = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("用户协议", text.subSequence(text.getSpanStart(agreement), text.getSpanEnd(agreement)).toString());
        // The span's onClick is called directly with the text view, as a tap on that text would
        // call it.
        agreement.onClick(tips);

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen is built from the started intent to find out which URL it loads; its web
        // view is the first child of that layout.
        ViewGroup views = Robolectric.buildActivity(EasyWebActivity.class, web).setup().get().findViewById(cn.drabevex.android.R.id.easy_web_webview_layout);
        String url = shadowOf((WebView) views.getChildAt(0)).getLastLoadedUrl();
        // The page is fetched from that URL and read as UTF-8, and try-with-resources closes the
        // stream.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>用户协议</h1><p>欢迎使用本应用。"));
        }
    }
}
