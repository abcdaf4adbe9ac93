/*
 * Throws an IllegalArgumentException whose message is msg formatted with params through
 * String.format.
 */
package cn.drabevex.easyandroid.http.utils;

public class Exceptions {

    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
