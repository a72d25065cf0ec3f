/*
 * Client transport that carries JSON text messages over a Jetty WebSocket. connect starts the
 * shared static ChannelClientFactory under LOCK and counts the new client. It then sets the
 * subprotocol and cookies and opens the connection through ConnectionOpener on another thread.
 * WebSocketListener stores the Connection on open and passes text frames to the parent's
 * onMessage2. On close it clears the connection, reports the disconnect and drops the client
 * count, destroying the factory once no clients remain. send and close run on other threads and
 * treat a null connection as closed, while a static block routes Jetty's own logging through
 * JettyLogAdapter.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Status;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;

public class WebSocketTransport extends AbstractOrbClient {

    /**
     * Routes Jetty's internal logging to OrbLog.
     */
    public static class JettyLogAdapter implements Logger {

        private static final String LOG_NAME = "Jetty";

        /**
         * Returns itself for every name, so all Jetty loggers share this one adapter.
         */
        @Override
        public Logger getLogger(String name) {
            return this;
        }

        @Override
        public String getName() {
            return JettyLogAdapter.class.getName();
        }

        /**
         * Only the message template reaches OrbLog; the format args are dropped.
         */
        @Override
        public void warn(String msg, Object... args) {
            OrbLog.verboseWithDetail(LOG_NAME, "warn", msg);
        }

        @Override
        public void warn(Throwable thrown) {
            if (thrown != null) {
                OrbLog.exception(LOG_NAME, thrown);
            }
        }

        /**
         * The msg text is discarded; only a non-null throwable is logged.
         */
        @Override
        public void warn(String msg, Throwable thrown) {
            if (thrown != null) {
                OrbLog.exception(LOG_NAME, thrown);
            }
        }

        @Override
        public void info(String msg, Object... args) {
            OrbLog.verboseWithDetail(LOG_NAME, "info", msg);
        }

        @Override
        public void info(Throwable thrown) {
            if (thrown != null) {
                OrbLog.exception(LOG_NAME, thrown);
            }
        }

        @Override
        public void info(String msg, Throwable thrown) {
            if (thrown != null) {
                OrbLog.exception(LOG_NAME, thrown);
            }
        }

        /**
         * Jetty debug output follows OrbLog's verbose setting, and setDebugEnabled below does
         * nothing, so Jetty cannot switch it.
         */
        @Override
        public boolean isDebugEnabled() {
            return OrbLog.isVerboseEnabled();
        }

        @Override
        public void setDebugEnabled(boolean enabled) {
        }

        @Override
        public void debug(String msg, Object... args) {
            OrbLog.verboseWithDetail(LOG_NAME, "debug", msg);
        }

        @Override
        public void debug(Throwable thrown) {
            if (thrown != null) {
                OrbLog.exception(LOG_NAME, thrown);
            }
        }

        @Override
        public void debug(String msg, Throwable thrown) {
            if (thrown != null) {
                OrbLog.exception(LOG_NAME, thrown);
            }
        }

        /**
         * Exceptions that Jetty ignores are still logged when non-null.
         */
        @Override
        public void ignore(Throwable ignored) {
            if (ignored != null) {
                OrbLog.exception(LOG_NAME, ignored);
            }
        }

    }

    /**
     * Receives Jetty's callbacks on Jetty's threads; text frames go on to the parent, while binary
     * frames are never parsed.
     */
    private final class WebSocketListener
            implements WebSocket.OnTextMessage, WebSocket.OnBinaryMessage {

        @Override
        public void onOpen(Connection connection) {
            OrbLog.verboseWithUri(TAG, uri2, "onOpen");
            WebSocketTransport.this.connection = connection;
            final int bufferSize = OrbClientSettings.getMaxBufferSize();
            // The text limit is one below the configured buffer size, so 8192 becomes 8191; a size
            // of 1 or less is used unchanged.
            final int threshold = (bufferSize > 1) ? (bufferSize - 1) : bufferSize;
            WebSocketTransport.this.connection.setMaxTextMessageSize(threshold);
            // The connection is stored before the parent is notified, so isOpen already returns
            // true when the listeners hear of the open.
            WebSocketTransport.super.notifyOpen();
        }

        @Override
        public void onMessage(final String message) {
            OrbLog.debugWithUriDetail(TAG, uri2, "onMessage", message);
            WebSocketTransport.super.onMessage2(message);
        }

        @Override
        public void onMessage(final byte[] data, final int offset, final int length) {
            OrbLog.warningWithUri(TAG, uri2, "onMessage(binary frame)");
            // A binary frame closes the connection unless CloseCodeSet.isUnsupportedData() returns
            // true.
            if (!OrbClientSettings.CloseCodeSet.isUnsupportedData()) {
                WebSocketTransport.this.close();
            }
        }

        @Override
        public void onClose(final int closeCode, final String message) {
            OrbLog.verboseWithUri(TAG, uri2, "onClose");
            // Clearing the field makes isOpen false, and send and close then treat the connection
            // as gone.
            WebSocketTransport.this.connection = null;
            WebSocketTransport.super.onDisconnect();

            // Releases the client counted in createClient; doing it under LOCK keeps clientCount
            // in step with concurrent connect calls.
            synchronized (WebSocketTransport.LOCK) {
                releaseFactory();
            }
        }

    }

    /**
     * Performs the blocking open on an AsyncExecutor thread, so connect can return before the
     * handshake finishes.
     */
    private class ConnectionOpener implements Runnable {

        private final WebSocketClient client;

        ConnectionOpener(final WebSocketClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            OrbLog.verboseWithUriDetail(TAG, uri2, "ConnectionTimeout", timeoutMillis + "[msec]");
            try {
                // Blocks for up to timeoutMillis; on success the connection reaches this class
                // through onOpen, so the return value is not needed here.
                client.open(uri2, listener, timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Interruption, timeout and I/O failure are all reported the same way, as a
                // disconnect.
                OrbLog.warningWithUri(TAG, uri2, "Open: InterruptedException");
                onDisconnect();
            } catch (TimeoutException e) {
                OrbLog.warningWithUri(TAG, uri2, "Open: TimeoutException");
                onDisconnect();
            } catch (IOException e) {
                OrbLog.warningWithUri(TAG, uri2, "Open: IOException");
                onDisconnect();
            }
        }

    }

    /**
     * One factory shared by every transport in the JVM; it is started lazily and destroyed when
     * clientCount falls to zero.
     */
    private static final ChannelClientFactory FACTORY = new ChannelClientFactory();

    // number of clients created from FACTORY that are still in use
    private static int clientCount = 0;

    /**
     * Guards FACTORY start and destroy and every change to clientCount.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "j";

    /**
     * WebSocket subprotocol offered in the handshake.
     */
    private static final String PROTOCOL = "v10.webapi.scalar.draratro.com";

    private final ClientContext session;

    private final WebSocketListener listener = new WebSocketListener();

    private final URI uri2;

    /**
     * Read by ConnectionOpener when it runs, so setTimeout only affects opens that have not yet
     * started.
     */
    private int timeoutMillis;

    /**
     * Set in onOpen and cleared in onClose; send and close read it from other threads through a
     * local copy.
     */
    private WebSocket.Connection connection = null;

    public WebSocketTransport(final OrbClient runner,
                       final ConnectionListener connectionListener, final int timeoutMillis) {

        super(runner, connectionListener);
        session = runner.getContext();
        uri2 = runner.getUri();
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Caller must hold LOCK. If starting the factory fails, it releases the factory, reports a
     * disconnect and returns null, which connect turns into ILLEGAL_STATE.
     */
    private WebSocketClient createClient() {
        if (!FACTORY.isStarted()) {
            try {
                OrbLog.debugWithUri(TAG, uri2, "WebSocketClientFactory.start()");
                FACTORY.start();
            } catch (Exception e) {
                releaseFactory();
                onDisconnect();
                return null;
            }
        }
        
        final WebSocketClient wsClient =
                FACTORY.newClient(session.getSharedResources());
        // Each created client is counted once here and released once in onClose.
        clientCount++;
        return wsClient;
    }

    /**
     * Caller must hold LOCK; with count 2 it drops to 1 and returns, and with count 1 it drops to
     * 0 and destroys the factory. Resetting to zero stops a count that went below zero from
     * staying negative.
     */
    private void releaseFactory() {
        if (--clientCount > 0) {
            return;
        }
        clientCount = 0;
        OrbLog.debugWithUri(TAG, uri2, "WebSocketClientFactory.destroy()");
        FACTORY.destroy();
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeoutMillis = timeout;
    }

    @Override
    public void close() {
        OrbLog.debugWithUri(TAG, uri2, "close");
        // The parent's close runs first; the Jetty close then runs on a new thread, and onClose
        // does the cleanup afterwards.
        super.close();
        AsyncExecutor.runInNewThread(new Runnable() {
            @Override
            public void run() {
                // The local copy ensures that the null check and close use the same reference even
                // if onClose clears the field meanwhile.
                final WebSocket.Connection conn = connection;
                if (conn != null) {
                    conn.close();
                }
            }
        });
    }

    @Override
    public boolean isOpen() {
        return connection != null;
    }

    @Override
    public Status attachListener(JsonHandler jsonHandler) {
        // Attaching a listener opens a connection without cookies.
        return connect(null, jsonHandler);
    }

    @Override
    public Status connect(final List<HttpCookie> cookies, final JsonHandler jsonHandler) {

        // The handler is registered before the open is scheduled, so it is in place before any
        // frame can arrive.
        super.attachListener(jsonHandler);

        final WebSocketClient client;
        // Starting the factory and counting the client happen together under LOCK, so concurrent
        // connects and releases cannot interleave.
        synchronized (LOCK) {
            client = createClient();
            if (client == null) {
                return Status.ILLEGAL_STATE;
            }
        }

        client.setProtocol(PROTOCOL);
        // A null or empty list opens without cookies; otherwise each cookie is stored by name, so
        // a later cookie with the same name overwrites an earlier one.
        if (cookies == null || cookies.size() == 0) {
            OrbLog.verboseWithUriDetail(TAG, uri2, "open without cookie", uri2.getHost());
        } else {
            OrbLog.verboseWithUriDetail(TAG, uri2, "open with cookie (" + cookies.size() + ")",
                    uri2.getHost());
            Map<String, String> cookieMap = client.getCookies();
            for (HttpCookie cookie : cookies) {
                cookieMap.put(cookie.getName(), cookie.getValue());
            }
        }

        // Returns OK as soon as the open is scheduled; the outcome arrives later through onOpen or
        // onDisconnect.
        AsyncExecutor.runAsync(session, new ConnectionOpener(client));
        return Status.OK;
    }

    @Override
    public Status send(final int id, final String message) {
        OrbLog.verboseWithUri(TAG, uri2, "sendMessage: " + id);
        // The send is queued on the session executor and always returns OK; delivery failures are
        // reported asynchronously.
        AsyncExecutor.runAsync(session, new Runnable() {
            @Override
            public void run() {
                final WebSocket.Connection conn = connection;
                if (conn != null) {
                    try {
                        conn.sendMessage(message);
                    } catch (IOException e) {
                        // A failed write becomes an error response for the same id, so id 7 gives
                        // {"id":7,"error":[6,"Illegal State"]} and the request still gets an
                        // answer.
                        WebSocketTransport.this.onMessage2(
                                "{\"id\":" + id + ",\"error\":[6,\"Illegal State\"]}");
                    }
                } else {
                    // A missing connection is reported as a disconnect, and the message is not
                    // sent.
                    OrbLog.warningWithUri(TAG, uri2, "Connection is closed: " + id);
                    WebSocketTransport.super.onDisconnect();
                }
            }
        });
        return Status.OK;
    }

    static {
        // Runs when the class loads: the system property names the adapter class for Jetty, and
        // Log.setLog installs an instance directly.
        System.setProperty("org.eclipse.jetty.util.log.class",
                JettyLogAdapter.class.getName());
        Log.setLog(new JettyLogAdapter());
    }

}
