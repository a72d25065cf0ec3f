/*
 * Runs the abstract WebSocket client over a Jetty 7 WebSocket client made from one process-wide
 * factory. open, close and sendMessage each start a short-lived thread for the blocking Jetty call
 * and then return at once. Outcomes come back through the base class callbacks: eventHandler
 * reports open, message and close, and each request id gets onSent or onNotSent. mConnection is
 * set in onOpen and cleared in onClose, and it is the state these threads share.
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

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

class Jetty7WsClient extends AbstractWebSocketClient {

    /**
     * Close code 1009 is the WebSocket status for a message too big to process; onClose routes it
     * to onClosedMessageTooLarge.
     */
    private static final int CLOSE_MESSAGE_TOO_LARGE = 1009;

    static final String TAG = Jetty7WsClient.class.getSimpleName();

    /** Started once and shared by every client, so its threads and selector are not repeated. */
    private static WebSocketClientFactory sFactory = null;

    final WebSocketClient mClient;
    WebSocket.Connection mConnection = null;
    final URI mEndpoint;

    int mConnectTimeout;

    Jetty7WsClient(InternalConnectionHandler handler, final URI targetHost,
            int connectTimeout, OrbSharedInfo orbSharedInfo) {
        super(handler, orbSharedInfo);
        mEndpoint = targetHost;
        mConnectTimeout = connectTimeout;

        // The shared factory is started before a client is created from it.
        synchronized (Jetty7WsClient.class) {
            // The check runs under the class lock, so concurrent constructors start only one
            // factory; if start throws, sFactory stays null and the next constructor tries again.
            if (sFactory == null) {
                final WebSocketClientFactory factory = new WebSocketClientFactory();
                try {
                    factory.start();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                sFactory = factory;
            }
            mClient = sFactory.newWebSocketClient();
        }
    }

    @Override
    public int open(ReceivedMethodHandler receivedMethodHandler) {
        return open(null, receivedMethodHandler);
    }

    @Override
    public int open(List<HttpCookie> cookies, ReceivedMethodHandler receivedMethodHandler) {
        super.open(receivedMethodHandler);

        if (cookies == null || cookies.size() == 0) {
            OrbLogger.log(TAG, "open without cookie", mEndpoint.getHost());
        } else {
            OrbLogger.log(TAG, "open with " + cookies.size() + " cookie(s)", mEndpoint.getHost());
            // Each cookie is put into the client's map by name, so a later cookie with the same
            // name overwrites an earlier one.
            final Map<String, String> cookieMap = mClient.getCookies();
            for (HttpCookie cookie : cookies) {
                cookieMap.put(cookie.getName(), cookie.getValue());
            }
        }

        // Jetty's open can block for up to the connect timeout, so it runs on its own thread and
        // this method returns before any connection exists.
        new Thread("MEXI-Open-Jetty7WsClient") {

            @Override
            public void run() {
                OrbLogger.verboseLog(TAG, "open on internal thread");
                try {
                    mClient.open(mEndpoint, eventHandler, mConnectTimeout, TimeUnit.MILLISECONDS);
                } catch (IOException e) {
                    OrbLogger.log(TAG, "IOE on open", e.getMessage() + " on " + Thread.currentThread().getName());
                    // An I/O failure or any other Throwable is reported through onClosed. An
                    // interruption is just logged, with no callback.
                    Jetty7WsClient.this.onClosed();
                } catch (InterruptedException e) {
                    // An interrupt ends the attempt without calling onClosed, so the base class
                    // gets no callback for it.
                    OrbLogger.log(TAG, "InterruptedException on open");
                } catch (TimeoutException e) {
                    // Jetty has already reported the timeout through eventHandler.onClose.
                    OrbLogger.log(TAG, "Timeout on open");
                } catch (Throwable t) {
                    OrbLogger.log(TAG, "Exception on open", String.valueOf(t));
                    Jetty7WsClient.this.onClosed();
                }
            }
        }.start();

        // OK only means the open thread was started; the real outcome arrives later through onOpen
        // or onClosed.
        return Status.OK.toInt();
    }

    /**
     * Each handler forwards through Jetty7WsClient.super, because a plain super inside this
     * anonymous class would refer to its own parent, not to the client's base class.
     */
    final WebSocket.OnTextMessage eventHandler = new WebSocket.OnTextMessage() {
        @Override
        public void onOpen(Connection connection) {
            OrbLogger.verboseLog(TAG, "onOpen");
            // Stored before onOpen is forwarded, so a send started from that callback finds the
            // connection already set.
            mConnection = connection;
            // Set the maximum response JSON String size.
            // If the incoming message exceeds this size, onClosedMessageTooLarge will be called.
            mConnection.setMaxTextMessageSize(OrbGlobalSettings.sMaxResponseBuffer);
            Jetty7WsClient.super.onOpen();
        }

        @Override
        public void onClose(int closeCode, String message) {
            OrbLogger.verboseLog(TAG, "onClose");
            mConnection = null;
            // Example: close code 1009 goes to onClosedMessageTooLarge, while any other code, such
            // as 1000, goes to onClosed.
            switch (closeCode) {
            case CLOSE_MESSAGE_TOO_LARGE:
                Jetty7WsClient.super.onClosedMessageTooLarge();
                break;
            default:
                Jetty7WsClient.super.onClosed();
            }
        }

        @Override
        public void onMessage(String data) {
            OrbLogger.verboseLog(TAG, "onMessage", data);
            Jetty7WsClient.super.onMessage(data);
        }
    };

    @Override
    public void close() {
        OrbLogger.log(TAG, "close");
        super.close();
        new Thread("MEXI-Close-Jetty7WsClient") {

            @Override
            public void run() {
                OrbLogger.verboseLog(TAG, "close on internal thread");
                // Read once into a local, so the null check and close use the same reference even
                // if onClose clears the field meanwhile.
                final WebSocket.Connection connection = mConnection;
                if (connection != null) {
                    connection.close();
                }
            }
        }.start();
    }

    @Override
    Status sendMessage(final int id, final String message) {
        OrbLogger.log(TAG, "sendMessage: " + id);
        // Each send gets its own thread, so two sends may reach the connection in either order.
        new Thread("MEXI-Send-Jetty7WsClient") {
            @Override
            public void run() {
                OrbLogger.verboseLog(TAG, "sendMessage on internal thread: " + message);
                try {
                    // A send made before onOpen or after onClose finds mConnection null; the
                    // NullPointerException that follows is caught as a RuntimeException and
                    // reported through onNotSent.
                    mConnection.sendMessage(message);
                    onSent(id); // Succeeded to send this request.
                } catch (RuntimeException e) {
                    onNotSent(id, "Message being sent is closed: " + e.getMessage());
                } catch (IOException e) {
                    onNotSent(id, "Failed to send message: " + e.getMessage());
                }
            }
        }.start();
        return Status.OK;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        // Takes effect the next time an open thread passes the timeout to Jetty.
        mConnectTimeout = connectTimeout;
    }
}
