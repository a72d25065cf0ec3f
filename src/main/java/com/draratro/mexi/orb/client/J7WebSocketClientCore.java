/*
 * Reimplements Jetty's WebSocketClient.open so that the SocketChannel is created here and handed
 * to a RawConnectionExposure, with the target address, before it connects. Jetty's nested
 * WebSocketFuture class is built through a constructor found by reflection once, when the class
 * loads; that future tracks the handshake, and the factory's selector manager drives it after the
 * nonblocking connect. The bind-address accessors only log and do nothing else.
 */
package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.channels.ByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Future;

import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

class J7WebSocketClientCore extends WebSocketClient {

    private static final String TAG = J7WebSocketClientCore.class.getSimpleName();


    /*  Overrides open() to hand the socket to the RawConnectionExposure
     *  before it is connected, keeping the rest of the open flow unchanged.
     */

    private static Constructor<?> sWsFutureConstructor;

    static {
        // If the nested class or its constructor cannot be found, class initialization fails, so
        // no instance can be created.
        try {
            Class<?> WebSocketFutureClazz;
            WebSocketFutureClazz = Class
                    .forName("org.eclipse.jetty.websocket.WebSocketClient$WebSocketFuture");
            sWsFutureConstructor = WebSocketFutureClazz.getDeclaredConstructor(
                    WebSocket.class, URI.class, WebSocketClient.class,
                    ByteChannel.class);
            // Needed because the nested class's constructor is not reachable from this package.
            sWsFutureConstructor.setAccessible(true);
        } catch (ClassNotFoundException | NoSuchMethodException
                | SecurityException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    private final RawConnectionExposure mExposure;

    J7WebSocketClientCore(WebSocketClientFactory factory,
            RawConnectionExposure exposure) {
        super(factory);
        mExposure = exposure;
    }

    /**
     * Steps run in a fixed order: the factory must already be started, socket options and the
     * exposure callback come before connect, and the future exists before the channel is
     * registered with it. Any runtime or I/O failure closes the channel and rethrows the
     * exception, and checked exceptions pass through sneakyThrow.
     */
    public Future<WebSocket.Connection> open(URI uri, WebSocket websocket) {
        try {
            if (!getFactory().isStarted()) {
                throw new IllegalStateException("Factory !started");
            }

            InetSocketAddress address = toSocketAddress(uri);
            SocketChannel channel = null;
            try {
                channel = SocketChannel.open();

                // Option for TCP Nodelay.

                channel.socket().setTcpNoDelay(true);
                // At this point the socket is still unbound and unconnected, so the exposure can
                // change it before any traffic.
                mExposure.onUnboundSocketCreated(channel.socket(), address);

                Future<WebSocket.Connection> connection = newWebSocketFuture(websocket, uri, this, channel);

                // Nonblocking, so connect returns at once and the selector finishes the connect
                // and the handshake.
                channel.configureBlocking(false);
                channel.connect(address);

                getFactory().getSelectorManager().register(channel, connection);

                return connection;
            } catch (RuntimeException | IOException e) {
                IO.close(channel);
                throw e;
            }
        } catch (Throwable t) {
            // Checked exceptions are rethrown without being declared.
            throw sneakyThrow(t);
        }
    }

    /**
     * [DEPRECATED]
     * <p>
     * Not supported by this client.
     *
     * @return Always null.
     */
    @Deprecated
    public SocketAddress getBindAddress() {
        OrbLogger.log(TAG, "getBindAddress is called, but this method always return null.");
        return null;
    }

    /**
     * [DEPRECATED]
     * <p>
     * Not supported by this client.
     *
     * @param bindAddress
     *            is just ignored.
     */
    @Deprecated
    public void setBindAddress(SocketAddress bindAddress) {
        OrbLogger.log(TAG, "setBindAddress is called, but this method does nothing for this instance.");
    }


    /**
     * Reflection errors are wrapped in UnsupportedOperationException; InvocationTargetException
     * carries whatever the constructor itself threw.
     */
    @SuppressWarnings("unchecked")
    private static Future<WebSocket.Connection> newWebSocketFuture(WebSocket ws, URI uri, WebSocketClient webSocketClient, ByteChannel bc) {
        try {
            return (Future<WebSocket.Connection>) sWsFutureConstructor.newInstance(ws, uri, webSocketClient, bc);
        } catch (InstantiationException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
