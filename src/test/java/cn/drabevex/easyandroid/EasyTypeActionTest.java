/*
 * Tests EasyTypeAction.startAction, which turns an action type and its target into a started
 * intent. The class type starts the named activity, with the title and parsed args as string
 * extras. The url type opens EasyWebActivity. An unknown class or type returns false and starts
 * nothing.
 */
package cn.drabevex.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.easyandroid.ui.EasyTipsActivity;

/** EasyTypeAction sends each action type to the screen that serves it. */
@RunWith(RobolectricTestRunner.class)
public class EasyTypeActionTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host and intents started
     * in one test never reach another.
     */
    private final EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();

    @Test
    public void classActionStartsThatActivityWithItsArgs() {
        // Args are &-separated key=value pairs. Every value arrives as a string, so count is "2".
        assertTrue(EasyTypeAction.startAction(activity, "通知", "class", EasyTipsActivity.class.getName(), "message=ok&count=2"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyTipsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("通知", started.getStringExtra("title"));
        assertEquals("ok", started.getStringExtra("message"));
        assertEquals("2", started.getStringExtra("count"));
    }

    @Test
    public void argValuesKeepTheirEqualsSigns() {
        // Each pair splits only at its first equals sign, so everything after it, trailing signs
        // included, stays in the value.
        assertTrue(EasyTypeAction.startAction(activity, "通知", "class", EasyTipsActivity.class.getName(), "message=x=1&token=YWJj=="));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("x=1", started.getStringExtra("message"));
        assertEquals("YWJj==", started.getStringExtra("token"));
    }

    @Test
    public void urlActionOpensTheWebScreen() {
        // With the url type, the third argument is the address itself, passed through with its
        // query intact.
        assertTrue(EasyTypeAction.startAction(activity, "帮助", "url", "https://example.org/help?id=3"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/help?id=3", started.getStringExtra("url"));
    }

    @Test
    public void unknownClassOrTypeStartsNothing() {
        // A class name that doesn't resolve returns false rather than throwing, and so does an
        // empty type.
        assertFalse(EasyTypeAction.startAction(activity, "", "class", "cn.drabevex.NoSuchActivity"));
        assertFalse(EasyTypeAction.startAction(activity, "", "", "x"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
