/*
 * Single hook that receives each log entry's priority, tag and message.
 */
package cn.drabevex.easyandroid.logger;

public interface FormatStrategy {

    /**
     * 日志统一处理
     */
    void log(int priority, String tag, String message);
}
