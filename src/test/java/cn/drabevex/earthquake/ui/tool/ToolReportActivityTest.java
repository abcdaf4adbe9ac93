/*
 * Checks felt reports against a stub server, with the map type set to tianmap before each test and
 * the user logged out after it. quake() fetches a quake's detail and turns it into the JSON string
 * the screens take in the "earthquake" extra. firstRow() and rows() open a list screen with that
 * extra and read its rows once the list answers. firstRow() also keeps the screen in a field so
 * that its started intents can be read afterwards. Reports are posted either through the report
 * form or straight to the report endpoint, and each test signs up its own number so its lists hold
 * only its own reports.
 */
package cn.drabevex.earthquake.ui.tool;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.ui.Earthquake;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;

import stubserver.StubServer;

/** Felt reports (tianmap): a logged-in user reports a quake and finds the report in the lists. */
@RunWith(RobolectricTestRunner.class)
public class ToolReportActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by each firstRow() call to the screen it opened, and read afterwards to click a row and
     * find the intent it started.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
        // The screens read the map type when they are built, so the tests that switch to gmap or
        // tmap do it before opening the next screen.
        EarthquakeUtils.setMapTypeValue(context, "tianmap");
    }

    @After
    public void tearDown() {
        // Logging out here keeps the next test from starting as a logged-in user; the no-login
        // test depends on this.
        UserBaseUtils.clearCurUser(context);
        server.stop();
    }

    /** A quake as the server details it, as JSON (as the screens pass it on). */
    private String quake(String id) {
        AtomicReference<EasyObjectEvent<Earthquake>> quake = new AtomicReference<>();
        // The empty strings and the null are passed through as they stand; only the reply's data
        // is kept.
        EarthquakeHttpClient.detail(context, "", id, "", null).subscribe(quake::set);
        await(() -> quake.get() != null);
        return GsonUtils.toJson(quake.get().data);
    }

    /** The text of the screen's only report, once its list has answered. */
    private String firstRow(Class<? extends Activity> type, String earthquake) {
        Activity activity = Robolectric.buildActivity(type, new Intent(context, type).putExtra("earthquake", earthquake)).setup().get();
        screen = activity;
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // The wait ends at the first row, and the next line fails if more than one arrived.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // layout(list) runs before the holder is looked up, because RecyclerView has no holders to
        // return until it has been laid out.
        return ((TextView) layout(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tool_report_list_item_content)).getText().toString();
    }

    @Test
    public void aPostedReportIsInTheQuakesReportsAndInMyReports() {
        // A different number in each test keeps one test's reports out of another's "my reports"
        // list.
        QuakeTesting.signUp(context, server, "13800000005");
        String earthquake = quake("1001");
        // The stored position is what the report attaches; it comes back later as uLat 30.66 and
        // uLng 104.06.
        LocationUtils2.setUserLat(context, 30.66);
        LocationUtils2.setUserLng(context, 104.06);

        // As the detail screen opens it, with the quake chosen; the first tag is checked, and the
        // user's position is attached.
        ToolReportActivity report = Robolectric.buildActivity(ToolReportActivity.class,
                new Intent(context, ToolReportActivity.class).putExtra("earthquake", earthquake)).setup().get();
        ((EditText) report.findViewById(R.id.tool_report_content)).setText("窗户晃得厉害");
        report.findViewById(R.id.tool_report_use_location_layout).performClick();
        report.findViewById(R.id.tool_report_submit).performClick();
        // The answer comes in the app's alert dialog; its OK closes the form.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_content) != null);
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("提交成功，感谢您的反馈", ((TextView) answer.findViewById(cn.drabevex.android.R.id.easy_dialog_content)).getText().toString());
        answer.findViewById(R.id.easy_dialog_button_positive).performClick();
        assertTrue(report.isFinishing());
        // RESULT_OK tells the screen that opened the form that a report was sent.
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());

        assertEquals("窗户晃得厉害", firstRow(ToolReportListActivity.class, earthquake));
        // Its 查看位置 opens the report's place with the reporter's position.
        ((RecyclerView) screen.findViewById(R.id.swipe_target)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tool_report_list_item_location).performClick();
        Intent location = shadowOf(screen).getNextStartedActivity();
        // The class name, rid, uLat and uLng are joined into one string so a single assert shows
        // all four when any of them is wrong.
        assertEquals(ToolReportLocationActivity.class.getName() + " 1 30.66 104.06", location.getComponent().getClassName() + " " + location.getStringExtra("rid") + " " + location.getStringExtra("uLat") + " " + location.getStringExtra("uLng"));
        assertEquals("窗户晃得厉害", firstRow(ToolReportUserListActivity.class, ""));
        // The Google Maps list (on its stand-in) reads the same list.
        EarthquakeUtils.setMapTypeValue(context, "gmap");
        assertEquals("窗户晃得厉害", firstRow(ToolReportUserListActivity.class, ""));
        // and so does Tencent map's (its stand-in), whose row opens the report's place: the map
        // moves to the quake's (Luding)
        EarthquakeUtils.setMapTypeValue(context, "tmap");
        assertEquals("窗户晃得厉害", firstRow(ToolReportListActivity.class, earthquake));
        ((RecyclerView) screen.findViewById(R.id.swipe_target)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tool_report_list_item_location).performClick();
        // The location screen is built from the intent the row started, so it gets the same rid
        // and position extras.
        Activity place = Robolectric.buildActivity(ToolReportLocationActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TencentMap map = ((MapView) ((ViewGroup) place.findViewById(R.id.tool_report_location_map_layout)).getChildAt(0)).getMap();
        // The camera only moves once the report's place is known, so the test waits for the
        // latitude instead of reading it at once.
        await(() -> map.getCameraPosition().target.latitude == 29.62);
        assertEquals(102.08, map.getCameraPosition().target.longitude, 1e-9);
    }

    /** The contents of a list screen's reports, once its list has answered. */
    private List<String> rows(Class<? extends Activity> type, String earthquake) {
        Activity activity = Robolectric.buildActivity(type, new Intent(context, type).putExtra("earthquake", earthquake)).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        await(() -> list.getAdapter().getItemCount() > 0);
        // The list is laid out once so that every loaded position has a holder to read in the
        // loop.
        layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tool_report_list_item_content)).getText().toString());
        }
        return rows;
    }

    @Test
    public void aQuakesTwoReportsAreBothListed() {
        QuakeTesting.signUp(context, server, "13800000006");
        // Two reports go to quake 1001 and one to 1002; the quake list must hold only the first
        // two, and "my reports" all three.
        for (String[] report : new String[][]{{"1001", "一楼有感"}, {"1001", "二楼有感"}, {"1002", "门响了"}}) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("eid", report[0]);
            params.put("tag", "tool_report_feel");
            params.put("content", report[1]);
            // The post returns its result directly, and code 0 means it was stored.
            assertEquals(0, EasyHttp.post(context).url("/api/earthquake/earthquakeReport").params(params).executeToEasyBase().code);
        }
        // The newer of the quake's two reports comes first.
        assertEquals(List.of("二楼有感", "一楼有感"), rows(ToolReportListActivity.class, quake("1001")));
        assertEquals(List.of("门响了", "二楼有感", "一楼有感"), rows(ToolReportUserListActivity.class, ""));
    }

    @Test
    public void theNextPageOfMyReportsFollowsTheChosenSort() {
        QuakeTesting.signUp(context, server, "13800000007");
        // One report of the M4.6 quake, then a page (20) of the M3.1 one's: newest first it comes
        // last, by magnitude first.
        for (int i = 0; i <= 20; i++) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("eid", i == 0 ? "1001" : "1002");
            params.put("tag", "tool_report_feel");
            params.put("content", "报告" + i);
            assertEquals(0, EasyHttp.post(context).url("/api/earthquake/earthquakeReport").params(params).executeToEasyBase().code);
        }
        // As the sort dialog saves 震级最大
        PreferencesUtils.set(context, "report_sort_value", "mag");
        ToolReportUserListActivity activity = Robolectric.buildActivity(ToolReportUserListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        await(() -> list.getAdapter().getItemCount() == 20);
        // Scrolled to the bottom, the list loads the next page.
        layout(list).smoothScrollToPosition(19);
        await(() -> list.getAdapter().getItemCount() == 21);
        layout(list).scrollToPosition(20);
        // Newest first, the order would be 报告20 down to 报告0, so 报告0 would be last. Sorted by
        // magnitude, 报告0 (quake 1001) comes first and 报告20 down to 报告1 follow, so position 20
        // holds 报告1 only if page two kept that sort.
        assertEquals("报告1", ((TextView) layout(list).findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.tool_report_list_item_content)).getText().toString());
    }

    @Test
    public void withoutALoginTheReportScreensClose() {
        // With no user logged in, both screens finish during setup.
        assertTrue(Robolectric.buildActivity(ToolReportActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ToolReportUserListActivity.class).setup().get().isFinishing());
    }
}
