/*
 * Checks, under Robolectric with native graphics so the bitmap is really created and scaled, that
 * ImageUtils.getScaledBitmap treats a zero maximum as no limit on that side.
 */
package cn.drabevex.easyandroid.util.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Pictures are scaled to fit the given maximum size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void aMaximumOfZeroLeavesThatSideUnlimited() {
        // Width is capped at 100 and height at 0, so 200x400 halves to keep its 1:2 ratio, giving
        // 100x200.
        Bitmap scaled = ImageUtils.getScaledBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888), 100, 0);
        assertEquals(100, scaled.getWidth());
        assertEquals(200, scaled.getHeight());
    }
}
