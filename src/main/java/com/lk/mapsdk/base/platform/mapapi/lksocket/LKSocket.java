/*
 * Runs a non-blocking TCP client on its own thread. connect() opens a channel and selector and
 * waits for the connect event. It then loops on read events and hands the buffer to the
 * ChannelInitializer's pipeline. disconnected() tears everything down on end of stream, on any
 * exception, or when the caller invokes it. Set handlers and listener before connect(), because
 * the loop reads those fields as events arrive.
 */
package com.lk.mapsdk.base.platform.mapapi.lksocket;

import android.os.Build;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class LKSocket {
    /**
     * Loop guard; disconnected() clears it so the read loop exits at its next check.
     */
    public final AtomicBoolean connected = new AtomicBoolean(false);

    public Selector selector;
    public SocketChannel channel;

    public ByteBuffer readBuffer;

    public LKSocketListener listener;

    public final String host;
    public final int port;

    public ChannelInitializer initializer;

    public LKSocket(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void connect() {
        // Everything below runs on a new thread for each call, so connect() returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    selector = Selector.open();
                    channel = SocketChannel.open();
                    // These socket options need API 24 or later; older devices keep the defaults.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
                        channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
                    }
                    channel.configureBlocking(false);
                    channel.connect(new InetSocketAddress(host, port));
                    // A non-blocking connect returns before the handshake ends; OP_CONNECT tells
                    // the loop when to finish it.
                    channel.register(selector, SelectionKey.OP_CONNECT);

                    readBuffer = ByteBuffer.allocate(512);
                    connected.set(true);

                    while (connected.get()) {
                        if (selector.select() <= 0) continue;
                        Set<SelectionKey> selectedKeys = selector.selectedKeys();
                        Iterator<SelectionKey> iterator = selectedKeys.iterator();
                        while (iterator.hasNext()) {
                            SelectionKey key = iterator.next();
                            // Selected keys stay in the set until removed, so without this the
                            // same event would be handled again.
                            iterator.remove();
                            if (key.isConnectable()) {
                                if (channel.isConnectionPending()) {
                                    // Completes the handshake; a refused connection throws here
                                    // and ends in disconnected().
                                    channel.finishConnect();
                                }
                                // Switches interest from connect to read for the rest of the
                                // session.
                                channel.register(selector, SelectionKey.OP_READ);
                                if (listener != null) {
                                    listener.onSocketConnected();
                                }
                            } else if (key.isReadable()) {
                                // A negative count means the peer closed the stream.
                                if (channel.read(readBuffer) < 0) {
                                    disconnected();
                                    return;
                                }
                                if (initializer != null) {
                                    initializer.channelRead(readBuffer);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    disconnected();
                }
            }
        }).start();
    }

    public void disconnected() {
        connected.set(false);
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onSocketDisconnected();
        }
    }

    public LKSocket handlers(ChannelInitializer initializer) {
        this.initializer = initializer;
        return this;
    }

    public boolean isSocketAvailable() {
        return channel != null && channel.isOpen() && channel.isConnected();
    }

    /**
     * Does nothing when not connected; one non-blocking write may send only part of msg, leaving
     * its position at the number of bytes sent.
     */
    public void sendMessage(ByteBuffer msg) throws Exception {
        if (isSocketAvailable()) {
            channel.write(msg);
        }
    }

    public LKSocket setSocketListener(LKSocketListener listener) {
        this.listener = listener;
        return this;
    }
}
