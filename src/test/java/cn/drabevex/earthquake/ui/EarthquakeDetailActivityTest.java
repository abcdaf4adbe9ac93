/*
 * Checks the quake detail screen, opened with the extras the lists send: a server id under
 * "fromid", a quake id under "id", or nothing at all. setUp starts the stub server, forces the
 * map-less screens and stores a Chengdu position, from which the shown distance is computed. Tests
 * wait for the place text before reading other fields. They also drive a simulated GPS fix to see
 * the stored position and distance change, follow the report action into the report list, and
 * check both the server's error message and the close when no quake is given.
 */
package cn.drabevex.earthquake.ui;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.map.tianmap.TianMapToolReportListFragment;
import cn.drabevex.earthquake.ui.tool.ToolReportListActivity;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/** The quake detail, opened as the lists open it. */
@RunWith(RobolectricTestRunner.class)
public class EarthquakeDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
        // The map-less screens: with the LK map SDK on the class path, an unset map type means lkmap.
        EarthquakeUtils.setMapTypeValue(context, "tianmap");
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The extras are copied onto an explicit Intent so the activity is built as a real caller
     * would start it.
     */
    private EarthquakeDetailActivity open(Intent extras) {
        return Robolectric.buildActivity(EarthquakeDetailActivity.class, new Intent(context, EarthquakeDetailActivity.class).putExtras(extras)).setup().get();
    }

    private static String text(EarthquakeDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersQuakeWithItsDistanceFromTheUser() {
        EarthquakeDetailActivity activity = open(new Intent().putExtra("fromid", "CC20240625214012.00"));
        // The place text filling in shows that the server's answer has arrived.
        await(() -> text(activity, R.id.earthquake_detail_place).length() > 0);
        assertEquals("新疆喀什地区莎车县(正式测定)", text(activity, R.id.earthquake_detail_place));
        assertEquals("5.5", text(activity, R.id.earthquake_detail_mag));
        assertEquals("纬度: 38.4200°", text(activity, R.id.earthquake_detail_lat));
        assertEquals("深度: 10.0公里", text(activity, R.id.earthquake_detail_depth));
        // From Chengdu; above 100 km no decimal is shown.
        assertEquals("距离: 2598公里", text(activity, R.id.earthquake_detail_distance));
    }

    @Test
    public void aGpsFixIsStoredInGcj02AndGivesTheDistance() {
        // With the stored position zeroed, the distance is expected to stay empty until a fix
        // arrives, as asserted below.
        LocationUtils2.setUserLat(context, 0);
        LocationUtils2.setUserLng(context, 0);
        // The policy agreement, both location permissions and an enabled GPS provider are prepared
        // so the screen can receive a fix.
        PolicyAgreementUtils.setPolicyAgreementAllow(context, 1);
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        EarthquakeDetailActivity activity = open(new Intent().putExtra("id", "1003"));
        await(() -> text(activity, R.id.earthquake_detail_place).length() > 0);
        assertEquals("", text(activity, R.id.earthquake_detail_distance));
        // Location starts once the screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.915);
        fix.setLongitude(116.404);
        // simulateLocation hands the fix to listeners on the GPS provider, and idling the main
        // looper lets the screen process it.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The stored position is not the raw fix. 39.915, 116.404 becomes 39.91640…, 116.41024…, a
        // shift of about 0.0014° and 0.0062°, which is the GCJ-02 conversion the test name refers
        // to.
        assertEquals(39.91640428150164, LocationUtils2.getUserLat(context), 1e-9);
        assertEquals(116.41024449916938, LocationUtils2.getUserLng(context), 1e-9);
        // The distance is then computed from the converted position and shown without decimals,
        // since it is above 100 km.
        assertEquals("距离: 3359公里", text(activity, R.id.earthquake_detail_distance));
    }

    @Test
    public void theReportActionOpensTheQuakesReports() {
        EarthquakeDetailActivity activity = open(new Intent().putExtra("id", "1003"));
        await(() -> text(activity, R.id.earthquake_detail_place).length() > 0);
        ((ViewGroup) activity.findViewById(cn.drabevex.android.R.id.titlebar_right_layout)).getChildAt(0).performClick();
        // The title bar's right action opens the report list for this quake and passes the quake
        // as JSON.
        Intent reports = shadowOf(activity).getNextStartedActivity();
        assertEquals(ToolReportListActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals("1003", GsonUtils.fromJson(reports.getStringExtra("earthquake"), Earthquake.class).getId());
        ToolReportListActivity list = Robolectric.buildActivity(ToolReportListActivity.class, reports).setup().get();
        // With the map type set to tianmap, the report list's first fragment is the tianmap one.
        assertTrue(list.getSupportFragmentManager().getFragments().get(0) instanceof TianMapToolReportListFragment);
    }

    @Test
    public void anUnknownQuakeShowsTheServersMessage() {
        EarthquakeDetailActivity activity = open(new Intent().putExtra("id", "9999"));
        TextView message = activity.findViewById(R.id.loading_layout).findViewById(cn.drabevex.android.R.id.loading_text);
        // For an id the server does not know, the loading layout shows the server's message.
        await(() -> message.isShown() && message.getText().toString().equals("地震信息不存在"));
    }

    @Test
    public void withoutAQuakeItCloses() {
        // With no id extra at all, the activity finishes during setup.
        assertTrue(open(new Intent()).isFinishing());
    }
}
