/*
 * Printer that turns each call into one final message and fans it out to the adapters. The level
 * methods format their args, while json and xml pretty-print text; everything funnels into
 * log(priority, tag, message, throwable). That method appends any stack trace and passes the
 * result to each adapter that accepts the priority and tag. The tag set by t() is read and cleared
 * by the first log call on the same thread.
 */
package cn.drabevex.easyandroid.logger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Formats messages (format args, json, xml, throwables) and hands them to the adapters.
 */
class LoggerPrinter implements Printer {
    /**
     * Spaces per nesting level in pretty-printed json.
     */
    private static final int JSON_INDENT = 2;

    /**
     * Tag set by t() for the next call of this thread only.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    /**
     * Adapters are asked in the order they were added, and each may print the same message.
     */
    private final List<LogAdapter> logAdapters = new ArrayList<>();

    @Override
    public Printer t(String tag) {
        // A null tag leaves any pending tag in place rather than clearing it.
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void d(Object object) {
        // String.valueOf turns a null object into the text "null".
        log(Log.DEBUG, null, String.valueOf(object));
    }

    @Override
    public void e(String message, Object... args) {
        // The cast selects the Throwable overload; a bare null would make the call ambiguous.
        e((Throwable) null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        if (json == null || json.trim().isEmpty()) {
            d("Empty/Null json content");
            return;
        }
        try {
            json = json.trim();
            // Only the first character after trimming picks object or array parsing; e.g. "
            // [1,2]" prints as an indented array, while "42" is reported as invalid json at ERROR
            // level.
            if (json.startsWith("{")) {
                d(new JSONObject(json).toString(JSON_INDENT));
                return;
            }
            if (json.startsWith("[")) {
                d(new JSONArray(json).toString(JSON_INDENT));
                return;
            }
            e("Invalid Json");
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // The first ">" closes the XML declaration the transformer writes, so the added
            // newline puts the root element on its own line.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            // e.g. message "load" with an IOException becomes "load : " followed by the
            // exception's stack trace.
            message = (message != null ? message + " : " : "") + Log.getStackTraceString(throwable);
        }
        // Empty text is replaced, so adapters always receive a non-empty message.
        if (message == null || message.isEmpty()) {
            message = "Empty/NULL log message";
        }
        for (LogAdapter adapter : logAdapters) {
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public void clearLogAdapters() {
        logAdapters.clear();
    }

    @Override
    public void addAdapter(LogAdapter adapter) {
        logAdapters.add(adapter);
    }

    /**
     * The thread's tag is read and removed before formatting, so it applies to this one call even
     * if formatting throws.
     */
    private synchronized void log(int priority, Throwable throwable, String msg, Object... args) {
        String tag = localTag.get();
        localTag.remove();
        // String.format runs only when args are given, so d("100%") with no args prints literally
        // instead of failing on the bare %.
        log(priority, tag, args == null || args.length == 0 ? msg : String.format(msg, args), throwable);
    }
}
