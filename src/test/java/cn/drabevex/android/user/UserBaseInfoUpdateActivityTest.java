/*
 * Opens the profile editor with the extras the profile screen passes for the nickname, types a
 * value and submits. One test checks that the new nickname is stored, and the other checks that an
 * over-long one is refused. setUp signs up a fresh user whose default nickname is the masked
 * phone.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.android.R;
import stubserver.StubServer;

/** The profile editor as UserBaseInfoActivity opens it for the nickname. */
@RunWith(RobolectricTestRunner.class)
public class UserBaseInfoUpdateActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signUp(server, "13400134000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the intent with a title, the field name "nickName" and the current nickname as the
     * start value, then replaces the input and taps submit; the reply arrives asynchronously, so
     * callers do their own waiting.
     */
    private UserBaseInfoUpdateActivity edit(String value) {
        UserBaseInfoUpdateActivity activity = open(UserBaseInfoUpdateActivity.class, new Intent()
                .putExtra("title", context().getString(R.string.user_info_set_nickname)).putExtra("name", "nickName")
                .putExtra("value", UserBaseUtils.getCurUser(context(), false).getNickName())).get();
        type(activity, R.id.input_value, value);
        tap(activity, R.id.input_submit);
        return activity;
    }

    @Test
    public void changesTheNickname() {
        assertEquals("134****4000", UserBaseUtils.getCurUser(context(), false).getNickName());
        UserBaseInfoUpdateActivity activity = edit("地震观察员");
        // The activity finishes only after the update succeeds, so the stored nickname is read
        // after that.
        await(activity::isFinishing);
        assertEquals("地震观察员", UserBaseUtils.getCurUser(context(), false).getNickName());
    }

    @Test
    public void aTooLongNicknameIsRefused() {
        // The string has 21 characters, one more than the 20-character limit named in the toast.
        UserBaseInfoUpdateActivity activity = edit("一二三四五六七八九十一二三四五六七八九十一");
        await(() -> "昵称最多20个字".equals(ShadowToast.getTextOfLatestToast()));
        // The activity still open and the old nickname kept show that nothing was saved.
        assertFalse(activity.isFinishing());
        assertEquals("134****4000", UserBaseUtils.getCurUser(context(), false).getNickName());
    }
}
