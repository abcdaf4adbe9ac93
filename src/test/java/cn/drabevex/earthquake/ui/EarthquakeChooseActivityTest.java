/*
 * Checks the quake picker against the stub server. open stores a map type, builds the picker and
 * waits for its list to fill. The tests then click a row and read the result the picker finished
 * with, or use the clear action. The picker's list depends on the stored map type, so open must
 * set it before building the activity.
 */
package cn.drabevex.earthquake.ui;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static cn.drabevex.earthquake.QuakeTesting.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

/** Choosing a quake (for a felt report or a report filter) returns the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class EarthquakeChooseActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private EarthquakeChooseActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
    }

    /** The map-less screens mean tianmap: with the LK map SDK on the class path, an unset map type means lkmap. */
    private void open(String mapType) {
        EarthquakeUtils.setMapTypeValue(context, mapType);
        activity = Robolectric.buildActivity(EarthquakeChooseActivity.class).setup().get();
        list = activity.findViewById(R.id.swipe_target);
        // list is looked up once, and the null check keeps the condition from throwing if that
        // view is absent.
        await(() -> list != null && list.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void returnsTheTappedQuake() {
        // the map-less list, then Tencent map's (whose report form starts this picker too)
        for (String mapType : new String[]{"tianmap", "tmap"}) {
            // Each pass builds a new picker, so the fields always hold the screen for the current
            // map type.
            open(mapType);
            // Position 1 is the second row, quake 1002. Clicking it finishes the picker with
            // RESULT_OK and the quake as JSON.
            layout(list).findViewHolderForAdapterPosition(1).itemView.performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Earthquake chosen = GsonUtils.fromJson(shadowOf(activity).getResultIntent().getStringExtra("earthquake"), Earthquake.class);
            assertEquals("1002", chosen.getId());
            assertEquals("四川雅安市芦山县", chosen.getPlace());
        }
    }

    @Test
    public void theClearActionReturnsNoQuake() {
        open("tianmap");
        ((ViewGroup) activity.findViewById(cn.drabevex.android.R.id.titlebar_third_layout)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // The clear action finishes the picker with RESULT_CANCELED, which means no quake was
        // chosen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
