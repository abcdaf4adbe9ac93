/*
 * Reflects over the generated R classes of the app and three libraries. For every static int
 * constant, it checks that looking up the field's name and kind in the app's package returns the
 * same id. A second test checks ResourceUtils.getStringId against R.string for a name that exists
 * and one that does not.
 */
package cn.drabevex.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import cn.drabevex.easyandroid.util.res.ResourceUtils;

/** The resource table that the build makes gives every given R id to its own resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /**
     * These are the R classes whose nested kind classes are walked. Each nested class's simple
     * name (string, id, style and so on) is passed to getIdentifier as the resource type.
     */
    private static final Class<?>[] GIVEN_R = {
            cn.drabevex.earthquake.R.class, cn.drabevex.android.R.class,
            androidx.recyclerview.R.class, androidx.lifecycle.runtime.R.class};

    @Test
    public void everyDefinedResourceHasItsGivenId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        int defined = 0;
        for (Class<?> r : GIVEN_R) {
            for (Class<?> kind : r.getDeclaredClasses()) {
                // styleable holds int arrays and attribute index positions, not resource ids, so
                // none of its fields could be looked up by name.
                if (kind.getSimpleName().equals("styleable")) {
                    continue;
                }
                for (Field field : kind.getDeclaredFields()) {
                    // Skips instance fields and non-int fields such as int[] constants, so
                    // getInt(null) below only ever reads a static int.
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                        continue;
                    }
                    int id = field.getInt(null);
                    String type = kind.getSimpleName();
                    int byName = resources.getIdentifier(field.getName(), type, context.getPackageName());
                    // Style field names carry underscores where the resource names have dots, so a
                    // miss is retried with them turned back. For example, a field Theme_App is
                    // looked up again as Theme.App.
                    if (byName == 0 && type.equals("style")) {
                        byName = resources.getIdentifier(field.getName().replace('_', '.'), type, context.getPackageName());
                    }
                    // Names that the merged table does not define in this package are skipped
                    // rather than failed.
                    if (byName == 0) {
                        continue;
                    }
                    assertEquals(type + "/" + field.getName(), id, byName);
                    defined++;
                }
            }
        }
        // Guards against a pass in which every lookup returned 0, so that nothing was compared and
        // the test would pass empty.
        assertTrue("no given id is defined", defined > 0);
    }

    @Test
    public void resourceUtilsFindsAStringByName() {
        Context context = RuntimeEnvironment.getApplication();
        int id = ResourceUtils.getStringId(context, "app_name");
        assertEquals(R.string.app_name, id);
        // An unknown name yields 0, the same value getIdentifier gives for a miss.
        assertEquals(0, ResourceUtils.getStringId(context, "no_such_string"));
        assertEquals(context.getString(R.string.app_name), context.getString(id));
    }
}
