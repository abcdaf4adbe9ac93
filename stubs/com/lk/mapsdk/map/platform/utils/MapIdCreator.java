// Stand-in for the LK map SDK's MapIdCreator: ids unique within the process.
package com.lk.mapsdk.map.platform.utils;

import java.util.concurrent.atomic.AtomicLong;

public class MapIdCreator {
    public static final AtomicLong counter = new AtomicLong();

    public static long getId() {
        return counter.incrementAndGet();
    }

    public static String createId(String prefix) {
        return prefix + getId();
    }
}
