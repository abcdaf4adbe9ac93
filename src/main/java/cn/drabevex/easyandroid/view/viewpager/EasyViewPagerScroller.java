/*
 * Replaces a ViewPager's internal scroller so page changes animate over a fixed duration.
 * initViewPagerScroll swaps the private mScroller field by reflection. After that, startScroll
 * ignores the caller's duration whenever mDuration is 0 or more.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import cn.drabevex.easyandroid.util.LogUtils;

import java.lang.reflect.Field;

public class EasyViewPagerScroller extends Scroller {

    /**
     * Measured in milliseconds; a negative value lets the five-argument startScroll use the
     * caller's duration instead.
     */
    private int mDuration = 800;

    public EasyViewPagerScroller(Context context) {
        super(context);
    }

    public EasyViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public EasyViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration >= 0 ? mDuration : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public static EasyViewPagerScroller initViewPagerScroll(ViewPager viewPager) {
        try {
            // Uses reflection on the private field. If it fails, the error is logged and null is
            // returned, leaving the pager's own scroller in place.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            // Built with the default interpolator; call setDuration on the returned scroller to
            // change the 800 ms default.
            EasyViewPagerScroller scroller = new EasyViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
            return scroller;
        } catch (Exception e) {
            LogUtils.e(e, e.getMessage());
        }
        return null;
    }
}
