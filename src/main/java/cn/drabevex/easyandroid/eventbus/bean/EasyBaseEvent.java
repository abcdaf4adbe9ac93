/*
 * Plain mutable holder passed around as an event; fields are public and unchecked, and extra stays
 * null when the two-argument constructor is used.
 */
package cn.drabevex.easyandroid.eventbus.bean;

/**
 * Result of a request or an action: code 0 means success, message is the server's or the
 * error's text, extra is any additional payload (for server replies the "extra" JSON element).
 */
public class EasyBaseEvent {

    public int code;
    public String message;
    public Object extra;

    public EasyBaseEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public EasyBaseEvent(int code, String message, Object extra) {
        this(code, message);
        this.extra = extra;
    }
}
