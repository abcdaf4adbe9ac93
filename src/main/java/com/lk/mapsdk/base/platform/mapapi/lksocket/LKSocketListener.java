/*
 * Callbacks LKSocket fires when the connection completes and when it closes.
 */
package com.lk.mapsdk.base.platform.mapapi.lksocket;

public interface LKSocketListener {

    void onSocketConnected();

    void onSocketDisconnected();

}
