/*
 * Formats one message into a framed block of logcat lines and sends every line through a
 * LogcatLogStrategy with the same priority and tag. log() draws the top border, and logHeader adds
 * the thread name and the caller frames. The message is then cut into byte chunks and lines, and
 * the bottom border closes the block. All settings come from the Builder and are fixed once built.
 */
package cn.drabevex.easyandroid.logger;

import android.util.Log;

/**
 * Prints each message in a box: optional thread name, the calling methods, then the message
 * lines. Logcat cuts entries at about 4000 bytes, so longer messages are split into chunks.
 *
 * <pre>
 * ┌────────────────────────
 * │ Thread: main
 * ├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄
 * │ MainActivity.onCreate  (MainActivity.java:21)
 * ├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄
 * │ message
 * └────────────────────────
 * </pre>
 */
public class PrettyFormatStrategy implements FormatStrategy {
    /**
     * Counted in bytes of the default charset, not chars, to keep each logcat entry under logcat's
     * size limit.
     */
    private static final int CHUNK_SIZE = 4000;
    /**
     * Frames before this index are never considered when searching for the first frame outside the
     * logger classes.
     */
    private static final int MIN_STACK_OFFSET = 5;

    private static final String DOUBLE_DIVIDER = "────────────────────────────────────────────────────────";
    private static final String SINGLE_DIVIDER = "┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String TOP_BORDER = "┌" + DOUBLE_DIVIDER + DOUBLE_DIVIDER;
    private static final String BOTTOM_BORDER = "└" + DOUBLE_DIVIDER + DOUBLE_DIVIDER;
    private static final String MIDDLE_BORDER = "├" + SINGLE_DIVIDER + SINGLE_DIVIDER;
    private static final char HORIZONTAL_LINE = '│';

    private final int methodCount;
    private final int methodOffset;
    private final boolean showThreadInfo;
    private final LogStrategy logStrategy;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        showThreadInfo = builder.showThreadInfo;
        logStrategy = new LogcatLogStrategy();
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The tag passed with a call is appended to the strategy's tag, e.g. "PRETTY_LOGGER-HTTP".
     */
    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // Passing the strategy's own tag again keeps it as is, so "PRETTY_LOGGER" never becomes
        // "PRETTY_LOGGER-PRETTY_LOGGER".
        String tag = onceOnlyTag == null || onceOnlyTag.isEmpty() || onceOnlyTag.equals(this.tag) ? this.tag : this.tag + "-" + onceOnlyTag;

        logLine(priority, tag, TOP_BORDER);
        logHeader(priority, tag);

        byte[] bytes = message.getBytes();
        if (bytes.length <= CHUNK_SIZE) {
            // The middle border only separates the method section from the message; with
            // methodCount 0 the message follows the header directly.
            if (methodCount > 0) {
                logLine(priority, tag, MIDDLE_BORDER);
            }
            logContent(priority, tag, message);
        } else {
            if (methodCount > 0) {
                logLine(priority, tag, MIDDLE_BORDER);
            }
            // e.g. 9000 bytes: i takes 0, 4000 and 8000 with counts 4000, 4000 and 1000, and each
            // chunk is then split into lines.
            for (int i = 0; i < bytes.length; i += CHUNK_SIZE) {
                int count = Math.min(bytes.length - i, CHUNK_SIZE);
                logContent(priority, tag, new String(bytes, i, count));
            }
        }
        logLine(priority, tag, BOTTOM_BORDER);
    }

    private void logHeader(int priority, String tag) {
        // Captured here, inside logHeader, so the offsets below are measured from this call depth.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (showThreadInfo) {
            logLine(priority, tag, HORIZONTAL_LINE + " Thread: " + Thread.currentThread().getName());
            if (methodCount > 0) {
                logLine(priority, tag, MIDDLE_BORDER);
            }
        }
        // getStackOffset returns the index just before the first outside frame, so with
        // methodOffset 0 index stackOffset+1 is the nearest caller; methodOffset skips further
        // wrapper frames.
        int stackOffset = getStackOffset(trace) + methodOffset;
        int count = methodCount;
        // Clamped so the loop stays inside the trace; e.g. trace length 10, stackOffset 7 and
        // methodCount 5 give count 2, printing indices 9 and 8.
        if (count + stackOffset > trace.length) {
            count = trace.length - stackOffset - 1;
        }
        StringBuilder level = new StringBuilder();
        // Walks from the outermost selected frame to the nearest caller, indenting each line three
        // more spaces, so the direct caller prints last and deepest.
        for (int i = count; i > 0; i--) {
            int stackIndex = i + stackOffset;
            if (stackIndex >= trace.length) {
                continue;
            }
            StackTraceElement element = trace[stackIndex];
            logLine(priority, tag, HORIZONTAL_LINE + " " + level + getSimpleClassName(element.getClassName())
                    + "." + element.getMethodName() + "  (" + element.getFileName() + ":" + element.getLineNumber() + ")");
            level.append("   ");
        }
    }

    private void logContent(int priority, String tag, String chunk) {
        // Each line of the chunk gets the │ prefix; String.split drops trailing empty lines.
        for (String line : chunk.split(System.getProperty("line.separator", "\n"))) {
            logLine(priority, tag, HORIZONTAL_LINE + " " + line);
        }
    }

    private void logLine(int priority, String tag, String line) {
        logStrategy.log(priority, tag, line);
    }

    /**
     * Index of the first stack frame outside the logger classes.
     */
    private static int getStackOffset(StackTraceElement[] trace) {
        // Returns i - 1 so logHeader's +1 lands on the first frame outside Logger and
        // LoggerPrinter; -1 means every frame from MIN_STACK_OFFSET on belongs to them.
        for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if (!name.equals(LoggerPrinter.class.getName()) && !name.equals(Logger.class.getName())) {
                return i - 1;
            }
        }
        return -1;
    }

    private static String getSimpleClassName(String name) {
        // A name without a dot gives lastIndexOf -1, so the whole name is kept; e.g. "a.b.Foo"
        // gives "Foo".
        return name.substring(name.lastIndexOf(".") + 1);
    }

    /**
     * Options left unset keep these field values; the LogStrategy cannot be chosen and is always a
     * LogcatLogStrategy.
     */
    public static class Builder {
        int methodCount = 2;
        int methodOffset = 0;
        boolean showThreadInfo = true;
        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder showThreadInfo(boolean val) {
            showThreadInfo = val;
            return this;
        }

        public Builder methodCount(int val) {
            methodCount = val;
            return this;
        }

        public Builder methodOffset(int val) {
            methodOffset = val;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
