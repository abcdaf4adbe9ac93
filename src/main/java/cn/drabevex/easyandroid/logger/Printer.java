package cn.drabevex.easyandroid.logger;

public interface Printer {

    /**
     * 获取日志标记
     */
    Printer t(String tag);

    /**
     * 详细信息
     */
    void v(String message, Object... args);

    /**
     * 调试信息
     */
    void d(String message, Object... args);

    /**
     * 普通信息
     */
    void i(String message, Object... args);

    /**
     * 警告信息
     */
    void w(String message, Object... args);

    /**
     * 错误信息
     */
    void e(String message, Object... args);

    /**
     * Error level with a throwable attached to the message.
     */
    void e(Throwable throwable, String message, Object... args);

    /**
     * 出现不该出现的异常信息
     */
    void wtf(String message, Object... args);

    /**
     * Formats the given json content and prints it
     */
    void json(String json);

    /**
     * Formats the given xml content and prints it
     */
    void xml(String xml);

    /**
     * Entry point that takes an explicit priority, tag and optional throwable.
     */
    void log(int priority, String tag, String message, Throwable throwable);

    /**
     * Object overload of d for values that are not format strings.
     */
    void d(Object object);

    /**
     * Removes all adapters registered with addAdapter.
     */
    void clearLogAdapters();

    /**
     * Registers another output; each adapter receives the same log calls.
     */
    void addAdapter(LogAdapter adapter);

}
