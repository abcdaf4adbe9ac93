/*
 * Debounces clicks and implements press-twice actions. Both use the single static lastClickTime,
 * which every caller shares, so a call to one method changes what the other sees next.
 */
package cn.drabevex.easyandroid.util;

import android.app.Activity;
import android.view.View;

public class ClickUtils {

    public static long lastClickTime;//记录上次点击的时间
    public static long intervalTime = 200;//设置防抖事件，毫秒

    public static boolean isFastClick() {
        return isFastClick(intervalTime);
    }

    /**
     * 底层方法，判断当前点击事件和上一次点击事件之间的时间差
     */
    public static boolean isFastClick(long intervalTime) {
        long time = System.currentTimeMillis();
        long timeDifference = time - lastClickTime;
        // With the default 200 ms and the last accepted click at 1000, a click at 1150 is fast and
        // leaves lastClickTime unchanged. A click at 1300 is accepted and becomes the new
        // reference. A zero or negative difference counts as not fast.
        boolean isFastClick = timeDifference > 0 && timeDifference < intervalTime;
        if (!isFastClick) {
            lastClickTime = time;
        }
        return isFastClick;
    }

    /**
     * 当前界面双击退出 Activity控制
     *
     * @param activity
     * @param message
     */
    public static void doubleClickExit(final Activity activity, CharSequence message) {
        doubleClick(activity, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * 当前界面的双击事件 View控制
     *
     * @param activity
     * @param message
     * @param view
     */
    public static void doubleClick(Activity activity, CharSequence message, View.OnClickListener view) {
        // The first call, or any call more than 3000 ms after lastClickTime, shows the toast and
        // restarts the window. A second call within 3000 ms runs the listener with a null view and
        // leaves lastClickTime unchanged.
        long time = System.currentTimeMillis();
        long timeDifference = time - lastClickTime;
        if (timeDifference > 3000) {
            ToastUtils.show(activity, message);
            lastClickTime = System.currentTimeMillis();
        } else if (view != null) {
            view.onClick(null);
        }
    }

}
