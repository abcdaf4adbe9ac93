/*
 * Tests the area chooser against the areas the server stub serves. pick() waits for each level's
 * title and taps the named row, and the chosen names come back in the result intent's province,
 * city and district extras.
 */
package cn.drabevex.android.choosearea;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** Walking the server's areas down to a district, and a municipality chosen as a city. */
@RunWith(RobolectricTestRunner.class)
public class ChooseAreaActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the level whose title is shown, then taps the row with that name. */
    static void pick(ChooseAreaActivity activity, String title, String name) {
        // Waiting for the title makes sure the list belongs to the level being picked before its
        // adapter is read.
        await(() -> text(activity, R.id.choose_area_title).equals(title));
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        ChooseAreaActivity.AreaListAdapter adapter = (ChooseAreaActivity.AreaListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getAreaname().equals(name)) {
                // Scrolling first lets the row get a view holder that can be tapped.
                list.scrollToPosition(i);
                tap(layout(list).findViewHolderForAdapterPosition(i).itemView);
                return;
            }
        }
        // A name missing from the level fails the test, naming the missing entry.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void walksProvinceCityAndDistrict() {
        ChooseAreaActivity activity = open(ChooseAreaActivity.class, new Intent()).get();
        pick(activity, "选择省份", "四川省");
        // Each level's title prefixes the names chosen so far, joined with " > ".
        pick(activity, "四川省 > 选择城市", "成都市");
        pick(activity, "四川省 > 成都市 > 选择区县", "武侯区");
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("四川省", result.getStringExtra("province"));
        assertEquals("成都市", result.getStringExtra("city"));
        assertEquals("武侯区", result.getStringExtra("district"));
    }

    @Test
    public void aMunicipalityIsItsOwnCity() {
        ChooseAreaActivity activity = open(ChooseAreaActivity.class,
                new Intent().putExtra(ChooseAreaActivity.EXTRA_TYPE, ChooseAreaActivity.REQUEST_CHOOSE_CITY)).get();
        pick(activity, "选择省份", "北京市");
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("北京市", result.getStringExtra("province"));
        assertEquals("北京市", result.getStringExtra("city"));
        assertEquals("", result.getStringExtra("district"));
    }
}
