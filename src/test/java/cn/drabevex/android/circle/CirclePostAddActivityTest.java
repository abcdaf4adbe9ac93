/*
 * Tests adding a circle post against the server stub. A logged-in user fills the add screen and
 * submits through the title bar's right button, and the post is then fetched back through
 * CircleHttpClient.userPostList to check what the server stored. Pictures arrive through the image
 * selector's activity result, and goods arrive through CircleGoodsChooseActivity, whose result is
 * handed back by hand. Each test logs in with its own phone number before building the screen;
 * without a login the screen closes at once.
 */
package cn.drabevex.android.circle;

import static cn.drabevex.android.SharedTestSupport.await;
import static cn.drabevex.android.SharedTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.drabevex.android.R;
import cn.drabevex.android.SharedTestSupport;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelector;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CirclePostAddActivityTest {

    private StubServer server;
    /**
     * A plain activity that login() and the CircleHttpClient calls use as their context.
     */
    private EasyActivity host;

    @Before
    public void setUp() throws Exception {
        server = SharedTestSupport.startServer(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        SharedTestSupport.stopServer(server);
    }

    private static void submit(CirclePostAddActivity activity) {
        // Zeroing ClickUtils.lastClickTime keeps a submit that comes soon after an earlier click
        // from being ignored.
        ClickUtils.lastClickTime = 0;
        ((ViewGroup) activity.findViewById(R.id.titlebar_right_layout)).getChildAt(0).performClick();
    }

    @Test
    public void aPostWithTextIsAddedAndAnEmptyTitleIsRefused() {
        // The login is made through the host, and the add screen built afterwards finds the stored
        // user.
        login(host, server, "13800000021");
        CirclePostAddActivity activity = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        EditText title = activity.findViewById(R.id.circle_post_add_title);
        EditText content = activity.findViewById(R.id.circle_post_add_content);

        content.setText("刚才晃得厉害");
        submit(activity);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        title.setText("四川有震感");
        submit(activity);
        await(activity::isFinishing);
        // The screen finishing only shows that the request ended, so the post is read back from
        // the server to check its title and text.
        List<CirclePost> mine = CircleHttpClient.userPostList(host, 20, 1).executeToEasyList(CirclePost.class).list;
        assertEquals(1, mine.size());
        assertEquals("四川有震感", mine.get(0).getPostTitle());
        assertEquals("刚才晃得厉害", mine.get(0).getPostContent().get(0).getDataContent());
    }

    @Test
    public void aPostKeepsItsPicture() throws Exception {
        login(host, server, "13800000023");
        CirclePostAddActivity activity = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        File picture = File.createTempFile("quake", ".jpg");
        // The file only has to exist with some bytes; the test checks that the stored item's
        // content ends with its name.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture.getPath()));
        // The screen receives the picked path as if the image selector had returned it in
        // EXTRA_RESULT.
        activity.onActivityResult(ImageSelector.REQUEST_IMAGE_SELECTOR, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", picked));

        ((EditText) activity.findViewById(R.id.circle_post_add_title)).setText("墙上裂了");
        submit(activity);
        await(activity::isFinishing);
        CirclePost post = CircleHttpClient.userPostList(host, 20, 1).executeToEasyList(CirclePost.class).list.get(0);
        assertEquals("image", post.getPostContent().get(0).getDataType());
        assertTrue(post.getPostContent().get(0).getDataContent().endsWith(picture.getName()));
    }

    @Test
    public void theGoodsButtonChoosesAGoodsItemThatThePostShowsAndSends() {
        login(host, server, "13800000022");
        CirclePostAddActivity activity = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        ClickUtils.lastClickTime = 0;
        activity.findViewById(R.id.circle_post_add_bottom_goods).performClick();
        // The goods button opens its chooser for a result, and the request code tells which result
        // the screen expects.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CirclePostAddActivity.REQUEST_GOODS_SELECTOR, chooser.requestCode);

        // The chooser is built from the very intent the add screen started, so it sees whatever
        // extras were passed to it.
        CircleGoodsChooseActivity choose = Robolectric.buildActivity(CircleGoodsChooseActivity.class, chooser.intent).setup().get();
        RecyclerView goods = choose.findViewById(R.id.swipe_target);
        await(() -> !SharedTestSupport.rowTexts(goods, R.id.circle_post_biz_title).isEmpty());
        String name = SharedTestSupport.rowTexts(goods, R.id.circle_post_biz_title).get(0);
        ClickUtils.lastClickTime = 0;
        // Tapping the first row picks that goods item and finishes the chooser with a result.
        goods.getChildAt(0).performClick();
        assertTrue(choose.isFinishing());
        // Robolectric does not route one built activity's result to another, so it is delivered to
        // the add screen by hand.
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        List<String> shown = SharedTestSupport.rowTexts(activity.findViewById(R.id.circle_post_add_goods_recyclerview), R.id.circle_post_biz_title);
        assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).endsWith(name));

        ((EditText) activity.findViewById(R.id.circle_post_add_title)).setText("应急包推荐");
        submit(activity);
        await(activity::isFinishing);
        CirclePost post = CircleHttpClient.userPostList(host, 20, 1).executeToEasyList(CirclePost.class).list.get(0);
        // The item id comes from the "goods" JSON extra of the chooser's result, the same data the
        // add screen received.
        String itemId = GsonUtils.fromJson(shadowOf(choose).getResultIntent().getStringExtra("goods"), Goods.class).getItemId();
        assertEquals("goods", post.getBizInfo().get(0).getBizType());
        assertEquals(itemId, post.getBizInfo().get(0).getBizId());
    }

    @Test
    public void withoutALoginTheScreenCloses() {
        CirclePostAddActivity activity = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        // No user was logged in, so setup alone ends the screen.
        assertTrue(activity.isFinishing());
    }
}
