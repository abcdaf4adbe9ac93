/*
 * Ordered handler chain: each incoming buffer is offered to handlers in the order they were added,
 * until one returns true.
 */
package com.lk.mapsdk.base.platform.mapapi.lksocket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Pipeline {

    public List<LKSocketHandler> handlers;

    public Pipeline(){
        this.handlers = new ArrayList<>();
    }

    /**
     * Appends at the end, so it runs after earlier handlers; duplicates are kept and each runs.
     */
    public synchronized void addHandler(LKSocketHandler handler){
        handlers.add(handler);
    }

    public void channelRead(ByteBuffer buf){
        Iterator<LKSocketHandler> it = handlers.iterator();
        while (it.hasNext()){
            LKSocketHandler handler = it.next();
            // a handler returning true consumes the data; later handlers are skipped
            if (handler.channelRead(buf)){
                break;
            }
        }
    }

    /**
     * Removes the first equal entry, if any; does nothing when the handler is absent.
     */
    public synchronized void removeHandler(LKSocketHandler handler){
        handlers.remove(handler);
    }

}
