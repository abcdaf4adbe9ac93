/*
 * Pairs a per-priority, per-tag loggability check with delivery of the message.
 */
package cn.drabevex.easyandroid.logger;

public interface LogAdapter {

    /**
     * 是否打印日志
     */
    boolean isLoggable(int priority, String tag);

    /**
     * 日志处理
     */
    void log(int priority, String tag, String message);
}
