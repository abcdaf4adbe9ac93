package cn.drabevex.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.user.UserMineFragment;
import cn.drabevex.earthquake.map.lkmap.LKMapMapFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapHomeFragment;
import cn.drabevex.earthquake.map.tianmap.TianMapStatisticsFragment;
import cn.drabevex.earthquake.map.tmap.TMapHomeFragment;
import cn.drabevex.earthquake.map.tmap.TMapMapFragment;
import cn.drabevex.earthquake.ui.tool.ToolVibratorFragment;
import cn.drabevex.earthquake.util.EarthquakeUtils;
import cn.drabevex.easyandroid.view.bottomnavbar.BottomNavBar;
import stubserver.StubServer;

/** The start: the launcher as the system starts it, and the main screen behind the signature check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = QuakeTesting.startServer(context);
        QuakeTesting.installSigned(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theLauncherShowsTheSplashAndFinishesAtTheSignatureCheck() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        assertNotNull(splash.findViewById(cn.drabevex.android.R.id.splash_image));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSplashBroughtToFrontOnlyCloses() {
        Intent launch = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(cn.drabevex.android.R.id.splash_image));
    }

    private MainActivity startMain(int tabs) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("needPreload", false)).setup().get();
        QuakeTesting.await(() -> main.getSupportFragmentManager().getFragments().size() == tabs);
        return main;
    }

    @Test
    public void theMainScreenBuildsItsTabsWithTheirFragments() {
        // no map type set: the LK map, whose SDK (its stand-in) is present
        MainActivity main = startMain(5);
        BottomNavBar bar = main.findViewById(cn.drabevex.android.R.id.main_bottomnavbar);

        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            tabs.add(((RadioButton) bar.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of(context.getString(R.string.main_radio_item_0), context.getString(R.string.main_radio_item_1), context.getString(R.string.main_radio_item_2),
                context.getString(R.string.main_radio_item_3), context.getString(R.string.main_radio_item_4)), tabs);
        List<Class<?>> fragments = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            fragments.add(fragment.getClass());
        }
        assertEquals(List.of(TianMapHomeFragment.class, LKMapMapFragment.class, TianMapStatisticsFragment.class, ToolVibratorFragment.class, UserMineFragment.class), fragments);
        // the signature check of the main screen (on its first resume) stops it, as the launcher's does
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMapTypeChoosesTheListAndTheMapTab() {
        EarthquakeUtils.setMapTypeValue(context, "tmap");
        MainActivity main = startMain(5);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof TMapHomeFragment);
        assertTrue(main.getSupportFragmentManager().getFragments().get(1) instanceof TMapMapFragment);

        // tianmap has no quake map: no map tab
        EarthquakeUtils.setMapTypeValue(context, "tianmap");
        main = startMain(4);
        assertEquals(context.getString(R.string.main_radio_item_2),
                ((RadioButton) ((BottomNavBar) main.findViewById(cn.drabevex.android.R.id.main_bottomnavbar)).getChildAt(1)).getText().toString());
    }
}
