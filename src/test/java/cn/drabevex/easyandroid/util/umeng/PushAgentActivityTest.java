/*
 * Drives push handling through two entry points: PushAgentActivity, started with a JSON message in
 * its "body" extra, and PushAgentUtils.dealWithCustom, called with a query-style custom string.
 * Results are read from the activity's started intents and the shadow notification tray. Where a
 * result may arrive later, the tests poll by sleeping and draining the main looper.
 */
package cn.drabevex.easyandroid.util.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.drabevex.easyandroid.EasyWebActivity;
import cn.drabevex.easyandroid.ui.EasyTipsActivity;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;

/** A push message that arrives goes to the tray; a click on a push notification opens what the message names. */
@RunWith(RobolectricTestRunner.class)
public class PushAgentActivityTest {

    /**
     * Runs the activity through setup, then drains the main looper so work posted during creation
     * has run before the caller inspects it.
     */
    private static PushAgentActivity click(String body) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushAgentActivity.class).putExtra("body", body);
        PushAgentActivity activity = Robolectric.buildActivity(PushAgentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aNotificationOpensTheActivityItNamesWithItsExtras() {
        // after_open of go_activity names a class, which should be started with the extra object's
        // message key as a string extra.
        PushAgentActivity activity = click("{\"display_type\":\"notification\",\"body\":{\"title\":\"地震速报\",\"text\":\"四川 4.5 级\","
                + "\"after_open\":\"go_activity\",\"activity\":\"" + EasyTipsActivity.class.getName() + "\"},\"extra\":{\"message\":\"四川 4.5 级\"}}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyTipsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("四川 4.5 级", opened.getStringExtra("message"));
        // The activity finishes itself after handing the click on.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCustomMessageWithoutAnIdGoesToTheTray() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PolicyAgreementUtils.setPolicyAgreementAllow(context, 1);
        // The custom string carries no id; the notification is expected to take pushTitle as its
        // title.
        PushAgentUtils.dealWithCustom(context, "type=url&action=https://example.org/quake/42&pushTitle=地震速报&pushMessage=四川 4.5 级", true);
        ShadowNotificationManager tray = shadowOf(context.getSystemService(NotificationManager.class));
        // Up to 100 rounds of 20 ms, about two seconds, stopping once the tray holds anything.
        for (int i = 0; i < 100 && tray.getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, tray.getAllNotifications().size());
        assertEquals("地震速报", tray.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aCustomMessageOpensTheActionItNames() throws InterruptedException {
        PolicyAgreementUtils.setPolicyAgreementAllow(RuntimeEnvironment.getApplication(), 1);
        // With go_custom, a custom string of type=url should open EasyWebActivity with its action
        // as the url extra.
        PushAgentActivity activity = click("{\"display_type\":\"notification\",\"body\":{\"after_open\":\"go_custom\","
                + "\"custom\":\"type=url&action=https://example.org/quake/42&title=详情\"}}");
        Intent opened = null;
        // Each round drains the main looper before asking for the next started activity.
        for (int i = 0; i < 100 && opened == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EasyWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/quake/42", opened.getStringExtra("url"));
    }
}
