/*
 * Checks that PreferencesUtils round-trips strings, ints and booleans, and tests its list helpers.
 * Keys match regardless of case, and string values come back trimmed. Each key gets its own file
 * under mmkv in the app's files directory, named by the key in lower case.
 */
package cn.drabevex.easyandroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The app's preferences are kept by the MMKV stand-in, one store per key, in the app's files. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilsTest {

    @Test
    public void valuesAreStoredInFilesAndReadBackTrimmedWithKeysInAnyCase() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never set returns the given default.
        assertEquals("none", PreferencesUtils.get(context, "Server_Url", "none"));

        PreferencesUtils.set(context, "Server_Url", " http://127.0.0.1:8080 ");
        assertEquals("http://127.0.0.1:8080", PreferencesUtils.get(context, "server_url", ""));
        // The file is named with the lower-cased key.
        assertTrue(new File(context.getFilesDir(), "mmkv/server_url").isFile());

        PreferencesUtils.set(context, "page_size", 30);
        assertEquals(30, PreferencesUtils.get(context, "page_size", 20));
        PreferencesUtils.set(context, "shown", true);
        assertTrue(PreferencesUtils.get(context, "shown", false));
    }

    @Test
    public void addingOrRemovingAListItemLeavesItemsThatEndWithItsKey() {
        Context context = RuntimeEnvironment.getApplication();
        // Adds three items with the same trailing arguments; laptop ends with top, so it shows
        // whether a removal matches exact items or suffixes.
        PreferencesUtils.listItemAdd(context, "history", "top", "", 10);
        PreferencesUtils.listItemAdd(context, "history", "laptop", "", 10);
        PreferencesUtils.listItemAdd(context, "history", "phone", "", 10);

        // Removing top must drop only that exact item and keep laptop.
        PreferencesUtils.listItemRemove(context, "history", "top");
        assertEquals(Arrays.asList("laptop", "phone"), PreferencesUtils.listGet(context, "history", String.class, false, true));
        PreferencesUtils.listItemAdd(context, "history", "top", "", 10);
        // Adding top again puts it at the end, so the list keeps the order in which items were
        // added.
        assertEquals(Arrays.asList("laptop", "phone", "top"), PreferencesUtils.listGet(context, "history", String.class, false, true));
    }
}
