/*
 * Connects to an OrbClient endpoint over a Jetty 7 WebSocket and forwards connection events to the
 * AbstractWebSocketClient callbacks. All instances share one static client factory: it is started
 * on first use and destroyed once the count of clients holding a share falls to zero, and that
 * count and each client's share flag change under LOCK. open stores cookies and then connects on a
 * background thread through ThreadingUtil, and Jetty reports back through eventHandler, which
 * keeps the live connection in mConnection. close and sendMessage also run on the background
 * thread and read mConnection once, so they act on whatever connection exists by then.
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

class J7WebSocketClient extends AbstractWebSocketClient {

    /**
     * Standard WebSocket close code for a message too big to process; onClose sends it to
     * onClosedMessageTooLarge instead of the plain onClosed.
     */
    private static final int CLOSE_MESSAGE_TOO_LARGE = 1009;

    static final String TAG = J7WebSocketClient.class.getSimpleName();
    final URI mEndpoint;
    private static final J7WebSocketClientFactory WSC_FACTORY = new J7WebSocketClientFactory();

    static {
        // Sends Jetty's internal logging to OrbLogger once, at class load, by setting the system
        // property Jetty reads to choose its logger class and by installing an instance directly.
        System.setProperty("org.eclipse.jetty.util.log.class", OrbJettyLogger.class.getName());
        Log.setLog(new OrbJettyLogger());
    }

    private final PeerContext mSession;
    int mConnectTimeout;
    WebSocket.Connection mConnection = null;
    /**
     * Number of clients that took a client from WSC_FACTORY and have not released it yet; the
     * factory is destroyed when this drops to zero.
     */
    private static int sNumConnections = 0;
    /**
     * Whether this client still holds its share of WSC_FACTORY. Read and written under LOCK.
     */
    private boolean mHoldsShare = false;

    /**
     * Shared by all instances; guards the factory start, sNumConnections and every mHoldsShare.
     */
    static final Object LOCK = new Object();

    J7WebSocketClient(OrbClient target, InternalConnectionHandler handler,
            int connectTimeout) {
        super(target, handler);
        mSession = target.getPeerContext();
        mEndpoint = target.getEndPoint();
        mConnectTimeout = connectTimeout;
    }

    /**
     * Caller must hold LOCK. If starting the factory throws, it reports onClosed and returns null,
     * which open turns into ILLEGAL_STATE; on success it counts this client and marks its share.
     */
    private WebSocketClient newWebSocketClient() {
        if (!WSC_FACTORY.isStarted()) {
            try {
                OrbLogger.log(TAG, "WebSocketClientFactory.start()");
                WSC_FACTORY.start();
            } catch (Exception e) {
                onCleaningUp();
                onClosed();
                return null;
            }
        }
        WebSocketClient client = WSC_FACTORY.newWebSocketClient(mSession.getConnectionExposure());
        sNumConnections++;
        mHoldsShare = true;
        return client;
    }

    /**
     * Example: two clients open (count 2); the first release leaves 1 and returns early; the
     * second reaches 0, clamps any negative count back to 0 and destroys the factory, so the next
     * newWebSocketClient starts it again.
     */
    final void onCleaningUp() {
        sNumConnections--;
        if (sNumConnections > 0) {
            return;
        }
        sNumConnections = 0;

        OrbLogger.log(TAG, "WebSocketClientFactory.destroy()");
        WSC_FACTORY.destroy();
    }

    /**
     * Gives up this client's share once, under LOCK: a failed open may come with or without
     * onClose.
     */
    private void releaseShare() {
        synchronized (LOCK) {
            if (mHoldsShare) {
                mHoldsShare = false;
                onCleaningUp();
            }
        }
    }

    @Override
    boolean isOpen() {
        return mConnection != null;
    }

    @Override
    public Status open(final ReceivedMethodHandler handler) {
        // Same as opening with an empty cookie list.
        return open(null, handler);
    }

    @Override
    public Status open(List<HttpCookie> cookies, final ReceivedMethodHandler handler) {
        // The base class gets the handler before the connect is scheduled below.
        super.open(handler);
        WebSocketClient client;
        // Start-and-count runs under LOCK so two concurrent opens cannot both start the factory or
        // lose an increment.
        synchronized (LOCK) {
            client = newWebSocketClient();
            if (client == null) {
                return Status.ILLEGAL_STATE;
            }
        }

        if (cookies == null || cookies.size() == 0) {
            OrbLogger.log(TAG, "open without cookie", mEndpoint.getHost());
        } else {
            OrbLogger.log(TAG, "open with cookie " + cookies.toString(),
                    mEndpoint.getHost());

            // Cookies go into the client's map by name, so a repeated name keeps the value of the
            // later cookie.
            Map<String, String> cookieMap = client.getCookies();
            for (HttpCookie c : cookies) {
                cookieMap.put(c.getName(), c.getValue());
            }
        }

        // Returns OK before the connect is tried; the outcome arrives later through eventHandler
        // or through onClosed from OpenConnectionRunnable.
        ThreadingUtil.runAsync(mSession, new OpenConnectionRunnable(client));
        return Status.OK;
    }

    /**
     * Jetty's callbacks for this client; they store or clear mConnection and pass each event to
     * the base class.
     */
    final WebSocket.OnTextMessage eventHandler = new WebSocket.OnTextMessage() {
        @Override
        public void onOpen(WebSocket.Connection connection) {
            OrbLogger.verboseLog(TAG, "onOpen");
            mConnection = connection;

            // The text limit is set one below the configured buffer when it exceeds 1, e.g. 65536
            // gives 65535; a value of 1 or less is used unchanged.
            int max = OrbGlobalSettings.getMaxResponseBuffer();
            if (max > 1) {
                max--;
            }
            mConnection.setMaxTextMessageSize(max);
            J7WebSocketClient.super.onOpen();
        }

        @Override
        public void onClose(int closeCode, String message) {
            OrbLogger.verboseLog(TAG, "onClose");
            // Cleared first so isOpen turns false and any pending send sees a closed connection.
            mConnection = null;
            switch (closeCode) {
            case CLOSE_MESSAGE_TOO_LARGE:
                J7WebSocketClient.super.onClosedMessageTooLarge();
                break;
            default:
                J7WebSocketClient.super.onClosed();
                break;
            }

            // Goes through mHoldsShare, so a client whose failed open already released its share
            // does not lower the count a second time.
            releaseShare();
        }

        @Override
        public void onMessage(String response) {
            OrbLogger.verboseLog(TAG, "onMessage", response);
            J7WebSocketClient.super.onMessage(response);
        }
    };

    /**
     * Does the blocking connect for one open call on the background thread.
     */
    class OpenConnectionRunnable implements Runnable {

        private final WebSocketClient mClient;

        public OpenConnectionRunnable(WebSocketClient client) {
            mClient = client;
        }

        @Override
        public void run() {
            OrbLogger.log(TAG,
                    "OpenConnectionTimeout", mConnectTimeout + "[msec]");

            try {
                // Blocks until the handshake completes or mConnectTimeout elapses; mConnectTimeout
                // is read now, so setConnectTimeout affects every open whose runnable has not yet
                // reached this line.
                mClient.open(mEndpoint, eventHandler,
                        mConnectTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                OrbLogger.log(TAG, "Open: InterruptedException");
                // Each failure gives up the share before reporting the close, so the factory can
                // be destroyed when this was the last client.
                releaseShare();
                onClosed();
            } catch (TimeoutException e) {
                OrbLogger.log(TAG, "Open: TimeoutException");
                releaseShare();
                onClosed();
            } catch (IOException e) {
                OrbLogger.log(TAG, "Open: IOException");
                releaseShare();
                onClosed();
            }
        }
    }

    @Override
    public void close() {
        OrbLogger.log(TAG, "close");
        super.close();
        // The close runs on the background thread; a local copy is used so an onClose that clears
        // the field between the check and the call cannot cause a null dereference, and if nothing
        // is open, nothing happens.
        ThreadingUtil.runAsync(mSession, new Runnable() {

            @Override
            public void run() {
                final WebSocket.Connection connection = mConnection;
                if (connection != null) {
                    connection.close();
                }
            }
        });
    }

    @Override
    Status sendMessage(final int id, final String text) {

        OrbLogger.log(TAG, "sendMessage: " + id);

        // OK means only that the send was queued; failures come back later as a message or a
        // close.
        ThreadingUtil.runAsync(mSession, new Runnable() {

            @Override
            public void run() {
                // Read once into a local for the same reason as in close.
                final WebSocket.Connection connection = mConnection;
                if (connection != null) {
                    try {
                        connection.sendMessage(text);
                    } catch (IOException e) {
                        // The request could not be sent; answer it with an error.
                        onMessage("{\"id\":" + id + ",\"error\":[6,\"Illegal State\"]}");
                    }
                } else {
                    OrbLogger.verboseLog(TAG,
                            "Connection is closed: " + id);
                    // With no connection, the request is not sent and the base class is told the
                    // connection is closed.
                    J7WebSocketClient.super.onClosed();
                }
            }

        });

        return Status.OK;
    }

    @Override
    public void setConnectTimeout(int milliSeconds) {
        mConnectTimeout = milliSeconds;
    }

    /**
     * Adapts Jetty's Logger to OrbLogger: every level goes to the verbose log under the "Jetty"
     * tag, format arguments are dropped, throwables are reduced to their message, debug is enabled
     * exactly when verbose logging is, and getLogger returns this same instance for every name.
     */
    static class OrbJettyLogger implements Logger {

        public static final String JETTY_TAG = "Jetty";

        @Override
        public boolean isDebugEnabled() {
            return OrbLogger.isVerboseEnabled();
        }

        @Override
        public void setDebugEnabled(boolean enabled) {
            // NO OP
        }

        @Override
        public void info(String msg, Object... args) {
            OrbLogger.verboseLog(JETTY_TAG, "info", msg);
        }

        @Override
        public void debug(String msg, Object... args) {
            OrbLogger.verboseLog(JETTY_TAG, "debug", msg);
        }

        @Override
        public void warn(String msg, Object... args) {
            OrbLogger.verboseLog(JETTY_TAG, "warn", msg);
        }

        @Override
        public void info(String msg, Throwable t) {
            OrbLogger.verboseLog(JETTY_TAG, "info", msg);
        }

        @Override
        public void info(Throwable t) {
            if (t != null) {
                OrbLogger.verboseLog(JETTY_TAG, "info", t.getMessage());
            }
        }

        @Override
        public void debug(String msg, Throwable t) {
            OrbLogger.verboseLog(JETTY_TAG, "debug", msg);
        }

        @Override
        public void debug(Throwable t) {
            if (t != null) {
                OrbLogger.verboseLog(JETTY_TAG, "debug", t.getMessage());
            }
        }

        @Override
        public void warn(String msg, Throwable t) {
            OrbLogger.verboseLog(JETTY_TAG, "warn", msg);
        }

        @Override
        public void warn(Throwable t) {
            if (t != null) {
                OrbLogger.verboseLog(JETTY_TAG, "warn", t.getMessage());
            }
        }

        @Override
        public void ignore(Throwable t) {
            if (t != null) {
                OrbLogger.verboseLog(JETTY_TAG, "ignore", t.getMessage());
            }
        }

        @Override
        public Logger getLogger(String name) {
            return this;
        }

        @Override
        public String getName() {
            return OrbJettyLogger.class.getName();
        }
    }

}
