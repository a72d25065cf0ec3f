/*
 * Jetty WebSocket client that opens its own SocketChannel so that ConnectionHooks can bind the
 * socket before it connects. A static initializer looks up Jetty's WebSocketFuture constructor
 * once, when the class loads. newFuture uses that constructor to build the connection future. open
 * then registers the future, together with the channel, with the factory's selector manager. The
 * bind-address accessors do nothing but log a warning, because binding goes through the hooks
 * instead.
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

public class ChannelWebSocketClient extends WebSocketClient {

    private static final String CLASS_NAME = ChannelWebSocketClient.class.getSimpleName();

    // Jetty's WebSocketFuture constructor, reached through reflection
    private static Constructor<?> constructor = null;

    static {
        try {
            final Class<?> base = Class
                    .forName("org.eclipse.jetty.websocket.WebSocketClient$WebSocketFuture");
            final Class<?>[] parameters = {
                WebSocket.class, URI.class, WebSocketClient.class, ByteChannel.class
            };
            // Looks up the four-argument constructor (WebSocket, URI, WebSocketClient,
            // ByteChannel); setAccessible turns off access checks so newFuture can call it from
            // this package.
            constructor = base.getDeclaredConstructor(parameters);
            constructor.setAccessible(true);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
            // A missing class or constructor makes class initialization fail, so the first use of
            // this class throws ExceptionInInitializerError instead of failing at connect time.
            throw new UnsupportedOperationException(e);
        }
    }

    private final ConnectionHooks configurator;

    public ChannelWebSocketClient(final WebSocketClientFactory factory,
            final ConnectionHooks configurator) {
        super(factory);
        this.configurator = configurator;
    }

    /**
     * The unchecked cast relies on WebSocketFuture implementing Future<WebSocket.Connection>.
     */
    @SuppressWarnings("unchecked")
    public static Future<WebSocket.Connection> newFuture(final WebSocket webSocket, final URI uri,
            final WebSocketClient client, final ByteChannel channel) {
        try {
            return (Future<WebSocket.Connection>) constructor.newInstance(webSocket, uri, client, channel);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked; InvocationTargetException here wraps
            // whatever the Jetty constructor itself threw.
            throw new UnsupportedOperationException(e);
        }
    }

    @Deprecated
    @Override
    public void setBindAddress(SocketAddress address) {
        OrbLog.warning(
                CLASS_NAME, "setBindAddress is called, but this method does nothing for this instance.");
    }

    @Deprecated
    @Override
    public SocketAddress getBindAddress() {
        OrbLog.warning(
                CLASS_NAME, "getBindAddress is called, but this method always return null.");
        return null;
    }

    /**
     * Opens the socket channel here so that it can be bound through the
     * configurator before connecting.
     */
    @Override
    public Future<WebSocket.Connection> open(URI uri, WebSocket websocket) throws IOException {
        // The factory must be started first, because its selector manager drives the non-blocking
        // connect below.
        if (!getFactory().isStarted()) {
            throw new IllegalStateException("Factory !started");
        }

        final InetSocketAddress inetAddress = toSocketAddress(uri);

        SocketChannel channel = null;
        try {
            channel = SocketChannel.open();
            channel.socket().setTcpNoDelay(true);
            // Binding happens while the channel is still unconnected, since a socket can only be
            // bound before connect.
            configurator.bindSocket(channel.socket(), inetAddress);
            Future<WebSocket.Connection> future = newFuture(
                    websocket, uri, this, channel);
            // Non-blocking mode makes connect return at once; the selector completes the
            // connection after register.
            channel.configureBlocking(false);
            channel.connect(inetAddress);
            getFactory().getSelectorManager().register(channel, future);
            return future;
        } catch (IOException | RuntimeException e) {
            // Any failure closes the half-opened channel and rethrows the original exception
            // unchanged.
            IO.close(channel);
            throw e;
        }
    }

}
