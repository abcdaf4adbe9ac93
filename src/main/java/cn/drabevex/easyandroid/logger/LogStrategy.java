/*
 * Final output step that receives an already prepared log entry.
 */
package cn.drabevex.easyandroid.logger;

public interface LogStrategy {

    /**
     * 日志输出
     */
    void log(int priority, String tag, String message);
}
