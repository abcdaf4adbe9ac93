/*
 * Tracks the app's activity lifecycle in one lazily created instance whose on* methods take each
 * lifecycle event as it happens. Created minus destroyed activities give activityCount, and
 * started minus stopped give activityFrontCount. currentActivity follows the last created or
 * resumed activity.
 */
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.os.Bundle;

public class EasyApplicationManager {

    private static EasyApplicationManager instance = null;

    private EasyApplicationManager(){}

    /**
     * The null check and the creation both run under the class lock, so concurrent first calls
     * build only one instance.
     */
    public static EasyApplicationManager get() {
        synchronized (EasyApplicationManager.class) {
            if(instance == null) {
                instance = new EasyApplicationManager();
            }
        }
        return instance;
    }

    private Activity currentActivity;
    private int activityCount = 0;
    private boolean isAppResume = false;//app是否在前面
    /**
     * Goes up on each start and down on each stop, so 0 means no activity is visible.
     */
    private int activityFrontCount = 0;//在前面的Activity数量

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public boolean isAppRunning() {
        return activityCount>0;
    }

    public boolean isAppResume() {
        return isAppResume;
    }

    /**
     * True when exactly one activity is started. For example, the first start after the count was
     * 0 makes it 1.
     */
    public boolean isAppBackToFront() {
        return activityFrontCount==1;
    }

    public boolean isAppFrontToBack() {
        return activityFrontCount==0;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 当前活动store
        if(currentActivity!= activity) {
            currentActivity = activity;
        }
        // Balanced by the decrement in onActivityDestroyed, so isAppRunning turns false once every
        // created activity has been destroyed.
        activityCount++;
    }

    public void onActivityStarted(Activity activity) {
        activityFrontCount++;
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        isAppResume = true;
    }

    public void onActivityPaused(Activity activity) {
        isAppResume = false;
    }

    public void onActivityStopped(Activity activity) {
        activityFrontCount--;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        // activity退出应该移除当前activity
        if (currentActivity == activity) {
            // Cleared only when the destroyed activity is still the current one. A newer activity
            // set by a later create or resume is kept.
            currentActivity = null;
        }
        activityCount--;
    }

}
