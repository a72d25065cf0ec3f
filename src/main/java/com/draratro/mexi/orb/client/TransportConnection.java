/*
 * Owns one transport for a server URI and tracks its connection state (CLOSED, OPENING, OPENED,
 * CLOSING) under a lock. The constructor picks an HTTP or WebSocket transport from the URI scheme
 * and registers itself as that transport's ConnectionListener. open starts the transport only from
 * CLOSED, and the transport answers later through onOpen and onClose. Those callbacks move the
 * state on and report to the SessionListener through the client's policy executor.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;

import java.net.URI;

public class TransportConnection
    implements ConnectionListener
{

    public ConnectionState getState()
    {
        return state;
    }

    public RequestTransport getTransport()
    {
        return transport;
    }

    public String getUriString()
    {
        return uri.toString();
    }

    public boolean isOpen()
    {
        return state.isOpen();
    }

    public boolean isFullDuplex()
    {
        return transport.isFullDuplex();
    }

    public Status open(JsonHandler handler, SessionListener listener)
    {
        synchronized (lock)
        {
            // Any state but CLOSED is refused with ILLEGAL_STATE, so a second open before onClose
            // has arrived fails.
            switch (state)
            {
            case CLOSED:
                OrbLog.debugWithUri(TAG, uri, "open transport");
                state = ConnectionState.OPENING;
                this.listener = listener;
                // Each cast matches the transport that the constructor created for this protocol.
                switch (protocol)
                {
                case HTTP_POST:
                    return ((AsyncHttpClient)transport).open();

                case WEBSOCKET:
                    // A WebSocket connection gets the current cookies and the JSON handler here;
                    // HTTP adds cookies per request instead.
                    return ((AbstractOrbClient)transport).connect(config.getContext().getCookies(), handler);
                }

                throw new UnsupportedOperationException((new StringBuilder()).append(protocol).append(" is not supported.").toString());

            default:
                OrbLog.errorWithUri(TAG, uri, "open fails except CLOSED state.");
                return Status.ILLEGAL_STATE;
            }
        }
    }

    public void close()
    {
        synchronized (lock)
        {
            switch (state)
            {
            case OPENED:
                OrbLog.debugWithUri(TAG, uri, "close");
                // onClose later moves CLOSING to CLOSED; for HTTP it comes from the new thread
                // that transport.close starts.
                state = ConnectionState.CLOSING;
                transport.close();
                break;

            case OPENING:
                OrbLog.warningWithUri(TAG, uri, "close is requested while opening connection.");
                // No transport call is made yet. onOpen will find CLOSING and close the transport
                // then, so a close during opening still completes.
                state = ConnectionState.CLOSING;
                break;

            default:
            	OrbLog.warningWithUri(TAG, uri, "close does nothing in CLOSED or CLOSING state.");
                break;
            }
        }
    }

    @Override
    public void onOpen()
    {
        synchronized (lock)
        {
            // The state stays CLOSING until the transport reports onClose.
            if (state == ConnectionState.CLOSING)
            {
                OrbLog.warningWithUri(TAG, uri, "force close opened connection according to the last request.");
                transport.close();
            } else
            {
                OrbLog.verboseWithUri(TAG, uri, "onOpen");
                state = ConnectionState.OPENED;
                config.getPolicy().execute(new Runnable() {

                    @Override
                    public void run()
                    {
                        // The listener is read when the task runs, so a clearListener call before
                        // then suppresses the notification.
                        if (listener != null)
                        {
                            listener.onSessionOpened(config);
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onClose()
    {
        synchronized (lock)
        {
            OrbLog.verboseWithUri(TAG, uri, "onClose");
            // Set whatever the previous state was, so open is accepted again afterwards.
            state = ConnectionState.CLOSED;
            config.getPolicy().execute(new Runnable() {

                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        // The field is cleared before notifying, so a repeated onClose reports to
                        // the same listener only once.
                        SessionListener buf = listener;
                        listener = null;
                        buf.onSessionClosed(config);
                    }
                }

            });
        }
    }

    public void clearListener()
    {
        listener = null;
    }

    public void setTimeout(int msec)
    {
        OrbLog.debugWithUri(TAG, uri, (new StringBuilder()).append("Set connect timeout: ").append(msec).toString());
        timeout = msec;
        // For the HTTP transport, the new timeout applies only to requests sent afterwards.
        transport.setTimeout(timeout);
    }

    public void setListener(SessionListener listener)
    {
        this.listener = listener;
    }

    public TransportConnection(OrbClient ic, URI uri)
    {
        state = ConnectionState.CLOSED;
        lock = new Object();
        this.uri = uri;
        // The scheme fixes the protocol; any protocol other than HTTP_POST or WEBSOCKET makes the
        // constructor throw.
        protocol = Protocol.getProtocol(uri.getScheme());
        config = ic;
        timeout = OrbClientSettings.getDefaultTimeout();
        switch (protocol)
        {
        case HTTP_POST:
            transport = new AsyncHttpClient(ic, timeout, this);
            break;

        case WEBSOCKET:
            transport = new WebSocketTransport(ic, this, timeout);
            break;

        default:
            throw new UnsupportedOperationException((new StringBuilder()).append(protocol).append(" is not supported.").toString());
        }
        OrbLog.debugWithUri(TAG, uri, (new StringBuilder()).append("Created transport client: ").append(protocol).toString());
    }

    public static SessionListener assignListener(TransportConnection connection, SessionListener listener)
    {
        connection.listener = listener;
        return listener;
    }

    public static OrbClient getContext(TransportConnection connection)
    {
        return connection.config;
    }

    public static SessionListener getListener(TransportConnection connection)
    {
        return connection.listener;
    }

    public static final String TAG = "D";
    public final Object lock;
    public final URI uri;
    public final Protocol protocol;
    public final OrbClient config;
    public final RequestTransport transport;
    /**
     * After construction, this class changes it only while holding lock, in open, close, onOpen
     * and onClose.
     */
    public ConnectionState state;
    public SessionListener listener;
    public int timeout;


}
