/*
 * Unchecked exception whose message puts a fixed note before the caller's text: the error would
 * otherwise have failed silently.
 */
package com.lk.mapsdk.base.platform.mapapi;

/**
 * 当地图发现错误时抛出的异常
 */
public class MapStrictModeException extends RuntimeException {
    public MapStrictModeException(String message) {
        super(String.format("Map detected an error that would fail silently otherwise: %s", message));
    }
}
