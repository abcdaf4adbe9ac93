/*
 * Subclasses register handlers in initChannel, which the constructor calls once; channelRead then
 * passes each received buffer down that pipeline.
 */
package com.lk.mapsdk.base.platform.mapapi.lksocket;

import java.nio.ByteBuffer;

public abstract class ChannelInitializer {

    public Pipeline pipeline;

    public ChannelInitializer(){
        pipeline = new Pipeline();
        initChannel(pipeline);
    }

    public abstract void initChannel(Pipeline pipeline);

    public void channelRead(ByteBuffer buf) {
        pipeline.channelRead(buf);
    }

}
