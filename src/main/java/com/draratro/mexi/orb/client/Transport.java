/*
 * Wraps one transport client, chosen from the URI scheme (HTTP POST or WebSocket), and tracks its
 * connection state through CLOSED, OPENING, OPENED and CLOSING under one lock. open is accepted
 * only from CLOSED. close either closes the client at once or, while opening, only marks CLOSING
 * so that onOpen closes the new connection when it arrives. The client reports back through onOpen
 * and onClose, since this object is handed to it as its InternalConnectionHandler. Both callbacks
 * update the state and post the ConnectionHandler notification through the parent's policy.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

class Transport implements InternalConnectionHandler {

    private static final String TAG = Transport.class.getSimpleName();

    /**
     * Volatile so that isOpen and getConnectionState can read it without taking mStateSync. Every
     * write happens under that lock in open, close, onOpen and onClose.
     */
    private volatile ConnectionState mConnectionState = ConnectionState.CLOSED;
    private final TransportClient mClient;
    private final URI mURI;
    private final Protocol mProtocol;
    private final String mURIString;
    private final Object mStateSync = new Object();
    /**
     * Taken from the global default and passed to the client at construction. setConnectTimeout
     * later updates both this field and the client.
     */
    private int mConnectTimeout;

    final OrbClient mParent;
    ConnectionHandler mConnHandler;

    Transport(final OrbClient parent, final URI uri) {
        mURI = uri;
        // An unsupported scheme makes the constructor below throw, so a Transport never exists
        // without a client.
        mProtocol = Protocol.getProtocol(mURI.getScheme());
        mURIString = mURI.toString();
        mParent = parent;
        mConnectTimeout = OrbGlobalSettings.getDefaultConnectTimeout();

        switch (mProtocol) {
            case HTTP_POST:
                mClient = new AsyncHttpClient(mParent, mConnectTimeout, this);
                break;
            case WEBSOCKET:
                mClient = new J7WebSocketClient(mParent, this, mConnectTimeout);
                break;
            default:
                throw new UnsupportedOperationException(mProtocol + " is not supported.");
        }

        OrbLogger.log(TAG, "Created transport client: " + mProtocol, mURIString);
    }

    String getURIString() {
        return mURIString;
    }

    TransportClient getTransportClient() {
        return mClient;
    }

    /**
     * Moves to OPENING and stores the handler before starting the client, so the handler is
     * already in place when onOpen or onClose runs. Returns whatever status the client's open
     * returns.
     */
    Status open(ReceivedMethodHandler methodHandler, ConnectionHandler connectionHandler) {
        synchronized (mStateSync) {
            switch (mConnectionState) {
                case CLOSED:
                    OrbLogger.log(TAG, "open transport", mURIString);
                    mConnectionState = ConnectionState.OPENING;
                    mConnHandler = connectionHandler;
                    switch (mProtocol) {
                        case HTTP_POST:
                            return ((AsyncHttpClient) mClient).open();
                        case WEBSOCKET:
                            // Only the WebSocket client gets the peer context's cookies and the
                            // handler for incoming methods. The HTTP client ignores methodHandler.
                            return ((AbstractWebSocketClient) mClient).open(mParent.getPeerContext().getCookies(), methodHandler);
                        default:
                            throw new UnsupportedOperationException(mProtocol + " is not supported.");
                    }
                // OPENING, OPENED and CLOSING all reject the call with ILLEGAL_STATE and leave the
                // state unchanged.
                default:
                    OrbLogger.log(TAG, "open fails except CLOSED state.", mURIString);
                    return Status.ILLEGAL_STATE;
            }
        }
    }

    void close() {
        synchronized (mStateSync) {
            switch (mConnectionState) {
                case OPENED:
                    OrbLogger.log(TAG, "close", mURIString);
                    mConnectionState = ConnectionState.CLOSING;
                    mClient.close();
                    break;
                // The client is not closed here. onOpen sees CLOSING and closes the connection
                // once it is established.
                case OPENING:
                    OrbLogger.log(TAG, "close is requested while opening connection.", mURIString);
                    mConnectionState = ConnectionState.CLOSING;
                    break;
                case CLOSED:
                case CLOSING:
                default:
                    OrbLogger.log(TAG, "close does nothing in CLOSED or CLOSING state.", mURIString);
                    break;
            }
        }
    }

    /**
     * Not synchronized with the state lock. Forwards the new value to the client as well.
     */
    void setConnectTimeout(final int millis) {
        OrbLogger.log(TAG, "Set connect timeout: " + millis, mURIString);
        mConnectTimeout = millis;
        mClient.setConnectTimeout(millis);
    }

    void setConnectionHandler(ConnectionHandler connHandler) {
        mConnHandler = connHandler;
    }

    /**
     * Removes ConnectionHandler.
     */
    void removeConnectionHandler() {
        mConnHandler = null;
    }

    boolean isOpen() {
        return mConnectionState.isOpen();
    }

    ConnectionState getConnectionState() {
        return mConnectionState;
    }

    //============================================================
    // Callbacks
    //============================================================

    /**
     * Callback method called when the connection is opened.
     * <p>
     * This method is implementation of
     * {@link InternalConnectionHandler#onOpen()}.
     */
    @Override
    public void onOpen() {
        synchronized (mStateSync) {
            // A close requested during OPENING is carried out now, without notifying the handler.
            // The state stays CLOSING until the client's onClose sets CLOSED.
            if (mConnectionState == ConnectionState.CLOSING) {
                OrbLogger.log(TAG, "force close opened connection according to the last request.", mURIString);
                mClient.close();
            } else {
                OrbLogger.log(TAG, "onOpen", mURIString);
                mConnectionState = ConnectionState.OPENED;
                // The handler is read when the posted runnable runs, not when it is posted. A
                // handler removed in between is therefore not called.
                mParent.getPolicy().callback(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnHandler != null) {
                            mConnHandler.onOpen(mParent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Callback method called when the connection is closed.
     * <p>
     * In this method, we set the connection state to <code>CLOSED</code>.
     * Also, this method wraps {@link ConnectionHandler#onClose(OrbClient)}
     * with methods provided by {@link OrbClientPolicy}.
     * <p>
     * This method is implementation of
     * {@link InternalConnectionHandler#onClose()}.
     */
    @Override
    public void onClose() {
        synchronized (mStateSync) {
            OrbLogger.log(TAG, "onClose", mURIString);
            mConnectionState = ConnectionState.CLOSED;
            mParent.getPolicy().callback(new Runnable() {
                @Override
                public void run() {
                    if (mConnHandler != null) {
                        // The handler is cleared before it is invoked, so it gets onClose at most
                        // once. A later open has to supply a handler again.
                        ConnectionHandler back = mConnHandler;
                        mConnHandler = null;
                        back.onClose(mParent);
                    }
                }
            });
        }
    }

}
