/*
 * Static front over one LoggerPrinter shared by the whole process; adapters added here stay
 * registered until clearLogAdapters, and t() sets a tag for the calling thread's next log call.
 */
package cn.drabevex.easyandroid.logger;

/**
 * Entry point of the logger: messages go through one Printer to every added LogAdapter; with no
 * adapter nothing is printed.
 */
public final class Logger {
    private static final Printer printer = new LoggerPrinter();

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        printer.addAdapter(adapter);
    }

    public static void clearLogAdapters() {
        printer.clearLogAdapters();
    }

    /**
     * Uses the tag for the next log call only.
     */
    public static Printer t(String tag) {
        return printer.t(tag);
    }
}
