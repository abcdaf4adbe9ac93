/*
 * Checks the settings screen the way a user reaches it. choose opens a plain host activity, fires
 * the mine screen's action that names the library settings class, and expects it to resolve to
 * this app's SettingActivity. It then clicks a row and picks a dialog item by its text; the choice
 * finishes the screen and sets a restart flag. The test then hosts the home list to check the
 * chosen data source on every quake, and builds the choose screen to check which home fragment the
 * stored map type selects.
 */
package cn.drabevex.earthquake.ui;

import static cn.drabevex.earthquake.QuakeTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.earthquake.map.gmap.GMapHomeFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapHomeFragment;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import stubserver.StubServer;

/** Settings: reached from the mine screen's entry; the data source and map type it sets are what the list uses. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the settings as the mine screen's "settings" entry does, and picks one item of a row's choice dialog. */
    private SettingActivity choose(int row, String item) {
        EasyActivity mine = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // The action names the library's EasySettingActivity, yet the assertion below requires the
        // started Intent to point at SettingActivity.
        EasyTypeAction.startAction(mine, "", "class", "cn.drabevex.easyandroid.ui.EasySettingActivity", "");
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        settings.findViewById(row).performClick();
        // The row click shows a choice dialog, and ShadowDialog.getLatestDialog returns the most
        // recent one.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_content_layout);
        // Every child whose text equals item is clicked. If none matches, nothing is chosen and
        // the finishing assertion fails.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i).findViewById(cn.drabevex.android.R.id.easy_dialog_list_item_content)).getText().toString().equals(item)) {
                items.getChildAt(i).performClick();
            }
        }
        // A new source or map type takes effect when the app restarts.
        assertTrue(settings.isFinishing());
        // The restart flag is read from preferences with a default of 0, so 1 means the choice set
        // it.
        assertEquals(1, PreferencesUtils.get(context, "restart_app", 0));
        return settings;
    }

    @Test
    public void theListFollowsTheChosenDataSourceAndMapType() throws Exception {
        server = QuakeTesting.startServer(context);
        // The map type is set first so the list and the choose screen below start as tianmap.
        EarthquakeUtils.setMapTypeValue(context, "tianmap");
        // The data source is chosen by its displayed label.
        choose(R.id.setting_data_from_layout, "美国地质调查局");
        EasyActivity home = QuakeTesting.host(new TianMapHomeFragment());
        RecyclerView list = home.findViewById(R.id.swipe_target);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Every quake in the adapter's list must come from USGS, not only the rows that are
        // visible.
        for (Object quake : ((CommonAdapter<?>) list.getAdapter()).getList()) {
            assertEquals("USGS", ((Earthquake) quake).getFrom());
        }

        // The choose screen holds the list of the map type in force.
        Intent chooseList = new Intent(context, EarthquakeChooseActivity.class);
        assertTrue(Robolectric.buildActivity(EarthquakeChooseActivity.class, chooseList).setup().get()
                .getSupportFragmentManager().getFragments().get(0) instanceof TianMapHomeFragment);
        // The map type label is read from resources, so it matches the dialog's displayed text.
        choose(R.id.setting_map_type_layout, context.getString(R.string.map_type_text_gmap));
        // A new activity is built after the change and reads the stored map type, so its first
        // fragment is now the gmap home.
        assertTrue(Robolectric.buildActivity(EarthquakeChooseActivity.class, chooseList).setup().get()
                .getSupportFragmentManager().getFragments().get(0) instanceof GMapHomeFragment);
    }
}
