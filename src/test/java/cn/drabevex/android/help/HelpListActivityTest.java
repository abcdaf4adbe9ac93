/*
 * Opens HelpListActivity with showNumber set and waits for the help documents to load from a
 * StubServer started per test. It checks the numbered titles, then taps one row and checks that it
 * leads to EasyWebActivity with that document's link.
 */
package cn.drabevex.android.help;

import static cn.drabevex.android.SharedTestSupport.await;
import static cn.drabevex.android.SharedTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.drabevex.android.R;
import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.easyandroid.EasyWebActivity;
import cn.drabevex.easyandroid.util.ClickUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SharedTestSupport.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    @Test
    public void listsTheServersHelpDocumentsNumberedAndOpensOne() {
        // With showNumber set to "1", each title gets its position as a prefix, as the "1、" to
        // "6、" in the expected text show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpListActivity.class).putExtra("showNumber", "1");
        HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // The titles arrive asynchronously, so the assertion waits for the first row.
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("[1、地震速报的数据来自哪里？, 2、自动测定和正式测定有什么区别？, 3、如何上报震感？, 4、如何关注城市并接收提醒？, 5、佣金说明, 6、会员说明]",
                rowTexts(list, R.id.help_list_item_name).toString());

        // A tap later than ClickUtils' guard against double taps (an earlier test's tap may be recent).
        ClickUtils.lastClickTime = 0;
        // Child 2 is the third row, so the link that is opened carries id=3.
        list.getChildAt(2).performClick();
        // Robolectric records the started intent instead of launching it, so its target and extras
        // can be read here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://docs.example/help?id=3", next.getStringExtra("url"));
    }
}
