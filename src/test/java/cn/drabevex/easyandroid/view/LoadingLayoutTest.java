/*
 * Checks under Robolectric that a LoadingLayout showing an image hides itself and calls its click
 * listener once when that image is clicked. The layout is built inside a set-up EasyActivity so it
 * has a real context.
 */
package cn.drabevex.easyandroid.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;

/** The loading overlay shows one state at a time and hides itself when that state is tapped. */
@RunWith(RobolectricTestRunner.class)
public class LoadingLayoutTest {

    @Test
    public void tappingTheShownImageHidesTheOverlayAndCallsTheListener() {
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // An AtomicInteger lets the lambda count taps, since captured locals must be effectively
        // final.
        AtomicInteger taps = new AtomicInteger();
        LoadingLayout loading = new LoadingLayout(activity).showImage(new ColorDrawable(0xff3f51b5), v -> taps.incrementAndGet());

        View image = loading.getLoadingImageView();
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1, taps.get());
    }
}
