/*
 * Writes each entry directly to Logcat through Log.println, keeping its priority and tag.
 */
package cn.drabevex.easyandroid.logger;

import android.util.Log;

public class LogcatLogStrategy implements LogStrategy {

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
