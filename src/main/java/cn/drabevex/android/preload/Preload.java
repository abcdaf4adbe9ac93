/*
 * A plain holder filled only by deserialization: it has no setters or constructor arguments, so
 * the two getters return exactly what the JSON carried.
 */
package cn.drabevex.android.preload;

import java.io.Serializable;

/**
 * One key/value pair of the server's preload list, stored into the preferences at start.
 */
public class Preload implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
