/*
 * Signs up a user and drives the profile screen. One test checks the shown id, the masked nickname
 * and the empty gender, picks a gender from the dialog, and checks that a second tap is refused.
 * The other test enables two optional rows through preferences and checks which activity each row
 * starts. The user returned by signUp is kept to compare the shown id.
 */
package cn.drabevex.android.user;

import static cn.drabevex.android.user.UserScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import stubserver.StubServer;

/** The profile screen shows the user, sets the gender once and opens the editors and settings. */
@RunWith(RobolectricTestRunner.class)
public class UserBaseInfoActivityTest {
    private StubServer server;
    private UserBase user;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        user = signUp(server, "13400134001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void setsTheGenderOnce() {
        UserBaseInfoActivity activity = open(UserBaseInfoActivity.class, new Intent()).get();
        assertEquals(user.getUserId(), text(activity, R.id.user_info_userid));
        // The default nickname is the phone with its middle four digits masked: 13400134001
        // becomes 134****4001.
        assertEquals("134****4001", text(activity, R.id.user_info_nick_name));
        assertEquals(context().getString(R.string.user_info_hint_empty), text(activity, R.id.user_info_gender));

        tap(activity, R.id.user_info_gender_layout);
        // Idling the main looper lets the dialog fragment show, so its Dialog exists for the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 1 of the content layout is the second option; it maps to user_info_gender_2 and a
        // stored gender of 2.
        tap(((LinearLayout) dialog(activity).getDialog().findViewById(R.id.easy_dialog_content_layout)).getChildAt(1));
        // The choice is saved asynchronously, so the test waits for the row text before reading
        // the stored user.
        await(() -> text(activity, R.id.user_info_gender).equals(context().getString(R.string.user_info_gender_2)));
        assertEquals(2, UserBaseUtils.getCurUser(context(), false).getGender());

        // Set once: a second tap only says it can't be changed.
        tap(activity, R.id.user_info_gender_layout);
        assertToast(R.string.tips_user_gender_can_not_modify);
        // No activity is started on the refusal; only the toast appears.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void opensTheEditorsAndSettings() {
        // Both preferences are set to "1" before opening, so the master id and auth setting rows
        // can be tapped below.
        PreferencesUtils.set(context(), "user_info_master_id_layout_visible", "1");
        PreferencesUtils.set(context(), "user_info_auth_setting_layout_enable", "1");
        UserBaseInfoActivity activity = open(UserBaseInfoActivity.class, new Intent()).get();

        tap(activity, R.id.user_info_nick_name_layout);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserBaseInfoUpdateActivity.class.getName(), editor.getComponent().getClassName());
        // The nickname row opens the shared editor with the field name "nickName".
        assertEquals("nickName", editor.getStringExtra("name"));
        tap(activity, R.id.user_info_master_id_layout);
        // Each getNextStartedActivity call consumes one intent, so every tap is checked before the
        // next one.
        assertEquals(UserMasterAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, R.id.user_info_auth_setting);
        assertEquals(UserAuthSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, R.id.user_info_account_setting);
        assertEquals(UserAccountSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
