/*
 * Tests the update check against the server stub. Each test publishes a release one version above,
 * or equal to, the installed version code, then checks whether an alert dialog or a toast appears.
 */
package cn.drabevex.android.autoupdate;

import static cn.drabevex.android.SharedTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import stubserver.StubServer;

/** The update check of the settings screen ("check for updates", all tips shown). */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateHttpClientTest {

    private StubServer server;
    private EasyActivity activity;
    /**
     * The app's own version code, narrowed to int for the stub's release version.
     */
    private int installed;

    @Before
    public void setUp() throws Exception {
        server = SharedTestSupport.startServer(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // As the server's preload list sets it: update dialogs are on.
        PreferencesUtils.set(activity, "app_auto_update", "1");
        installed = (int) PackageManagerUtils.getVersionCode(activity);
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    /**
     * Returns the first EasyAlertDialogFragment in the activity's fragment list, or null if there
     * is none.
     */
    private EasyAlertDialogFragment dialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EasyAlertDialogFragment) {
                return (EasyAlertDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aNewerReleaseIsOffered() {
        server.setRelease(activity.getPackageName(), installed + 1);
        AutoUpdateHttpClient.autoUpdate(activity, true);
        // The fragment exists before its Dialog is created, so both are awaited before the title
        // is read.
        await(() -> dialog() != null && dialog().getDialog() != null);
        TextView title = dialog().getDialog().getWindow().getDecorView().findViewById(R.id.easy_dialog_title);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("发现新版本"));
    }

    @Test
    public void theSameReleaseIsNot() {
        server.setRelease(activity.getPackageName(), installed);
        AutoUpdateHttpClient.autoUpdate(activity, true);
        // One idle is enough, because the request already ran on the trampoline io scheduler and
        // only its answer was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, dialog());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
