/*
 * A ViewPager whose swiping can be turned off and whose scroll speed can be set by swapping in its
 * own scroller through reflection. It also sends an activity result to the fragment on the current
 * page, and opens a new adapter at the adapter's chosen start page. The one-argument constructor
 * only installs the scroller, while the attributes constructor also keeps 5 pages off screen and
 * sets a 5dp page margin.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

import java.lang.reflect.Field;

/**
 * 可以控制是否允许滑动以及滚动时长的ViewPager
 */
public class EasyViewPager extends ViewPager {

    /**
     * When false, both touch handlers return false without calling super, so drags are neither
     * intercepted nor handled; setCurrentItem still moves pages.
     */
    private boolean scrollable = true;

    public EasyViewPager(Context context) {
        super(context);
        replaceScroller(-1);
    }

    public EasyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing -1 keeps the scroller's own default duration, because only a positive duration
        // is applied.
        replaceScroller(-1);
        // 默认缓存在屏幕外的页数
        setOffscreenPageLimit(5);
        setPageMargin(DimenUtils.dp2px(context, 5.0F));
    }

    /**
     * 通过反射替换ViewPager内部的Scroller
     *
     * @param duration 滚动时长, 小于等于0时使用默认值
     */
    public void replaceScroller(int duration) {
        try {
            Field mScroller;
            // If the field is missing or access fails, the exception is printed and the pager
            // keeps the scroller it already had.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            EasyViewPagerScroller scroller = new EasyViewPagerScroller(getContext());
            if (duration > 0) {
                scroller.setDuration(duration);
            }
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public boolean isScrollable() {
        return scrollable;
    }

    /**
     * 将Activity#onActivityResult方法传递给显示在ViewPager中的Fragment.
     *
     * @param activity    要转发的Activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        要传递的数据
     * @return 转发成功, 返回true, 否则返回false
     */
    public boolean forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (getAdapter() instanceof EasyViewPagerFragmentAdapter) {
            // The fragment adapter's getItem returns the fragment it caches for this position,
            // creating it first if needed.
            Fragment fragment = ((EasyViewPagerFragmentAdapter) getAdapter()).getItem(getCurrentItem());

            // Returns false if the activity is destroyed or the adapter holds no fragments.
            if (!ActivityUtils.isDestroyed(activity)) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    public EasyViewPagerAdapter getEasyViewPagerAdapter() {
        return (EasyViewPagerAdapter) super.getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    /**
     * 设置适配器并跳转到适配器指定的开始位置
     *
     * @param adapter 适配器
     */
    public void setEasyViewPagerAdapter(EasyViewPagerAdapter<?> adapter) {
        super.setAdapter(adapter);
        // A loop adapter opens at its first item and any other adapter at page 0, with no
        // animation.
        setCurrentItem(adapter instanceof EasyViewPagerLoopAdapter ? ((EasyViewPagerLoopAdapter<?>) adapter).getFirstItem() : 0, false);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
