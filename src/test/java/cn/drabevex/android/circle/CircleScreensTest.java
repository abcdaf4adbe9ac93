/*
 * Tests the circle screens against the server stub. Posts are made and checked directly through
 * CircleHttpClient: addPost() seeds one and serverPost() reads its counts. Each screen is opened
 * with open() and waited on with await() until its list or layout fills. Tests that post first log
 * in on the host with a phone number of their own, while the circle list test needs no login.
 */
package cn.drabevex.android.circle;

import static cn.drabevex.android.SharedTestSupport.await;
import static cn.drabevex.android.SharedTestSupport.login;
import static cn.drabevex.android.SharedTestSupport.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.android.R;
import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.ClickUtils;
import stubserver.StubServer;

/** Circles on the server stand-in: the list, a circle's posts, a post with its comments, the user's own. */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private EasyActivity host;

    @Before
    public void setUp() throws Exception {
        server = SharedTestSupport.startServer(context);
        host = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    private String addPost(String title, String text) {
        List<ContentInfo> content = new ArrayList<>();
        ContentInfo info = new ContentInfo();
        info.setDataType("text");
        info.setDataContent(text);
        content.add(info);
        // The post goes to circle 10001 with one text item, and empty lists and strings for the
        // other fields; the new id is read from the answer's data.
        return CircleHttpClient.postAdd(host, "10001", title, content, new ArrayList<>(), "", "", "")
                .executeToEasyObject(CirclePost.class).data.getPostId();
    }

    private CirclePost serverPost(String postId) {
        // Reads the post back from the server, so the counts reflect what the server kept rather
        // than what the screen shows.
        return CircleHttpClient.postDetail(host, postId, 1).executeToEasyObject(CirclePost.class).data;
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent extras) {
        // Builds an explicit intent to the screen, with the given extras copied onto it.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().get();
    }

    @Test
    public void circleListShowsTheServersCircles() {
        // commitNow replaces the host's content at once, so the fragment's views exist before the
        // next line looks them up.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new CircleListFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.swipe_target);
        await(() -> list.getAdapter().getItemCount() > 0);
        List<String> titles = rowTexts(list, R.id.circle_list_item_title);
        // The stub serves two circles, and the first row's title text is the circle name, two
        // spaces and a zero 热度 count.
        assertEquals(2, titles.size());
        assertTrue(titles.get(0), titles.get(0).startsWith("地震交流  热度:0"));
    }

    @Test
    public void aCirclesPostsListAndOpenTheDetail() {
        login(host, server, "13800000001");
        String postId = addPost("今天有震感", "成都，楼上晃了几秒");
        // The circleId matches the one addPost() used, so the new post is the list's only row.
        CirclePostListActivity activity = open(CirclePostListActivity.class, new Intent().putExtra("circleId", "10001").putExtra("title", "地震交流"));
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("[成都，楼上晃了几秒]", rowTexts(list, R.id.circle_post_list_item_content_text).toString());

        list.getChildAt(0).performClick();
        // The click starts the detail screen, which the shadow records instead of launching.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CirclePostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(postId, next.getStringExtra("postId"));
    }

    @Test
    public void postDetailUpvotesOnceAndTakesAComment() {
        login(host, server, "13800000002");
        String postId = addPost("今天有震感", "成都，楼上晃了几秒");
        CirclePostDetailActivity detail = open(CirclePostDetailActivity.class, new Intent().putExtra("postId", postId));
        // The detail layout turns visible once the post has loaded, so the checks below see its
        // content.
        await(() -> detail.findViewById(R.id.circle_post_detail_layout).getVisibility() == View.VISIBLE);
        assertEquals("今天有震感", ((TextView) detail.findViewById(R.id.circle_post_detail_head_title)).getText().toString());
        LinearLayout content = detail.findViewById(R.id.circle_post_detail_head_content_layout);
        assertEquals("成都，楼上晃了几秒", ((TextView) content.getChildAt(0)).getText().toString());
        // With no comments yet, the empty-comments view is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.circle_post_detail_comment_empty).getVisibility());

        View upvote = detail.findViewById(R.id.circle_post_detail_head_upvote_layout);
        upvote.performClick();
        // The first upvote is confirmed on the server, not on the screen, before the second click.
        await(() -> serverPost(postId).getUpvoteQty() == 1);
        ClickUtils.lastClickTime = 0;
        upvote.performClick();
        // Idling lets the second upvote's answer land before the count is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a second upvote is not counted", 1, serverPost(postId).getUpvoteQty());

        EditText input = detail.findViewById(R.id.circle_post_detail_comment_input);
        ClickUtils.lastClickTime = 0;
        detail.findViewById(R.id.circle_post_detail_comment_submit).performClick();
        assertEquals("an empty comment is not sent", 0, serverPost(postId).getReplyQty());
        input.setText("我也感觉到了");
        ClickUtils.lastClickTime = 0;
        detail.findViewById(R.id.circle_post_detail_comment_submit).performClick();
        // The input clears once the comment request has answered, and that is what the wait keys
        // on.
        await(() -> input.getText().length() == 0);
        assertEquals(1, serverPost(postId).getReplyQty());
    }

    @Test
    public void theUsersOwnPostsAndComments() {
        login(host, server, "13800000003");
        String postId = addPost("余震提醒", "注意余震");
        List<ContentInfo> comment = new ArrayList<>();
        ContentInfo info = new ContentInfo();
        info.setDataType("text");
        info.setDataContent("收到");
        comment.add(info);
        // The comment is added straight through the API, and a code of 0 is the answer the test
        // expects.
        assertEquals(0, CircleHttpClient.postCommentAdd(host, postId, comment).executeToEasyBase().code);

        CircleUserPostListActivity activity = open(CircleUserPostListActivity.class, new Intent());
        RecyclerView posts = activity.findViewById(R.id.swipe_target);
        await(() -> posts.getAdapter().getItemCount() > 0);
        assertEquals("[余震提醒]", rowTexts(posts, R.id.circle_post_list_item_title).toString());

        TabLayout tabs = activity.findViewById(R.id.circle_user_post_list_tablayout);
        // Tab 1 switches the screen to the user's comments.
        tabs.getTabAt(1).select();
        // swipe_target is looked up again after the tab change, because the list checked now is
        // the comments tab's.
        RecyclerView comments = activity.findViewById(R.id.swipe_target);
        await(() -> comments.getAdapter().getItemCount() > 0);
        assertEquals("[收到]", rowTexts(comments, R.id.circle_user_post_comment_list_item_comment_content).toString());
        // Each comment row names the post it was made on, after a 评论了 prefix.
        assertEquals("[评论了: 余震提醒]", rowTexts(comments, R.id.circle_user_post_comment_list_item_post_title).toString());
    }
}
