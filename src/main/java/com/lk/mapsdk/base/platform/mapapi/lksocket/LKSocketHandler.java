/*
 * Pipeline stage; returning true from channelRead stops later handlers.
 */
package com.lk.mapsdk.base.platform.mapapi.lksocket;

import java.nio.ByteBuffer;

public interface LKSocketHandler {

    boolean channelRead(ByteBuffer buf);

}
