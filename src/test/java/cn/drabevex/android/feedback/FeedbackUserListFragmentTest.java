/*
 * Drives the user's feedback list fragment against a StubServer and a bare EasyActivity that are
 * both rebuilt for each test. One test logs in, posts one feedback item through
 * FeedbackHttpClient, and then mounts the fragment to check the single row it shows. The other
 * test mounts the fragment while logged out and expects no rows.
 */
package cn.drabevex.android.feedback;

import static cn.drabevex.android.SharedTestSupport.await;
import static cn.drabevex.android.SharedTestSupport.login;
import static cn.drabevex.android.SharedTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.drabevex.android.R;
import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.easyandroid.EasyActivity;
import stubserver.StubServer;

/** Feedback sent as the form sends it, then the user's list. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUserListFragmentTest {

    private StubServer server;
    private EasyActivity host;

    @Before
    public void setUp() throws Exception {
        // The server is started first; the host is then built through its full setup lifecycle so
        // that fragments can be committed to it.
        server = SharedTestSupport.startServer(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    @Test
    public void sentFeedbackIsListed() {
        login(host, server, "13800000011");
        // executeToEasyBase hands back the parsed reply directly, so the feedback is already on
        // the server before the fragment is mounted; code 0 is the success value expected here.
        assertEquals(0, FeedbackHttpClient.add(host, "功能建议", "希望增加余震提醒", new ArrayList<>(), "", "from_setting_activity").executeToEasyBase().code);

        // commitNow attaches the fragment synchronously, so its views exist for the findViewById
        // on the next line.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FeedbackUserListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // The list fills asynchronously; await polls until the adapter holds at least one row.
        await(() -> list.getAdapter().getItemCount() > 0);
        // rowTexts gathers that view's text from every row; a one-element list shows that exactly
        // the one posted item came back.
        assertEquals("[功能建议]", rowTexts(list, R.id.feedback_user_list_item_tag).toString());
        assertEquals("[希望增加余震提醒]", rowTexts(list, R.id.feedback_user_list_item_content).toString());
    }

    @Test
    public void withoutLoginTheListSaysSo() {
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new FeedbackUserListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        // The null check is needed because loading_text may not be inflated yet when await first
        // polls.
        await(() -> host.findViewById(R.id.loading_text) != null && host.findViewById(R.id.loading_text).isShown());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
