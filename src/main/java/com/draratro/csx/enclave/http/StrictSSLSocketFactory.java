/*
 * Wraps an SSLSocketFactory so that each socket it creates that is an SSLSocket comes back inside
 * a StrictSSLSocket. Every createSocket overload asks the delegate factory first and passes the
 * result through makeSocketSafe. Cipher-suite queries, equals, hashCode and toString go straight
 * to the delegate. The wrapped socket forwards everything except setEnabledProtocols, where a
 * request for SSLv3 alone is replaced by the socket's current protocols minus SSLv3.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.common.CommonLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This is a wrapper of SSLSocketFactory which makes it possible to remove SSLv3 from SSLSocket.
 */
public class StrictSSLSocketFactory extends SSLSocketFactory {
    /**
     * Log tag passed to CommonLog: the simple class name with a .java suffix. It is
     * package-visible, and the nested socket class reuses it.
     */
    static final String TAG = StrictSSLSocketFactory.class.getSimpleName() + ".java";

    private final SSLSocketFactory mFactoryDelegate;

    /**
     *
     * @param factoryDelegate source SSLSocketFactory
     */
    public StrictSSLSocketFactory(final SSLSocketFactory factoryDelegate) {
        mFactoryDelegate = factoryDelegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mFactoryDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mFactoryDelegate.getSupportedCipherSuites();
    }

    /**
     * Layered form that wraps an already connected socket s. autoClose is passed through unchanged
     * to the delegate factory.
     */
    @Override
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        return makeSocketSafe(mFactoryDelegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return makeSocketSafe(mFactoryDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return makeSocketSafe(mFactoryDelegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return makeSocketSafe(mFactoryDelegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return makeSocketSafe(mFactoryDelegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Returns an unconnected socket; StrictSSLSocket forwards connect, so the caller connects the
     * wrapper later as usual.
     */
    @Override
    public Socket createSocket() throws IOException {
        return makeSocketSafe(mFactoryDelegate.createSocket());
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || (obj instanceof StrictSSLSocketFactory
                && mFactoryDelegate.equals(((StrictSSLSocketFactory) obj).mFactoryDelegate));
    }

    @Override
    public int hashCode() {
        return mFactoryDelegate.hashCode();
    }

    @Override
    public String toString() {
        return mFactoryDelegate.toString();
    }

    /**
     * Wraps only an SSLSocket that is not already a StrictSSLSocket, so no socket is wrapped
     * twice. Plain sockets, and null (which fails both instanceof checks), are returned as given.
     */
    private Socket makeSocketSafe(final Socket socket) {
        if (socket instanceof SSLSocket && !(socket instanceof StrictSSLSocket)) {
            return new StrictSSLSocket((SSLSocket) socket);
        } else {
            return socket;
        }
    }

    /**
     * This is a wrapper class of SSLSocket which encapsulates modifying enabled SSL protocols.
     */
    static class StrictSSLSocket extends DelegateSSLSocket {
        StrictSSLSocket(final SSLSocket delegate) {
            super(delegate);
        }

        /**
         *  When only SSLv3 is requested, this method enables the currently enabled protocols
         *  without SSLv3 instead, unless SSLv3 is the only one available.
         */
        @Override
        public void setEnabledProtocols(final String[] protocolsIn) {
            // For example, a request of {"SSLv3"} with {"TLSv1.2", "SSLv3"} enabled sets
            // {"TLSv1.2"}. With {"TLSv1", "TLSv1.1"} enabled, the removal does nothing and the
            // current set is applied again. With a single enabled protocol, that protocol is kept
            // whatever it is.
            String[] protocolsOut;
            // Every other request goes to the delegate untouched, including null, an empty array,
            // or SSLv3 listed alongside other names.
            if (protocolsIn == null || 1 != protocolsIn.length || !"SSLv3".equals(protocolsIn[0])) {
                CommonLog.d(TAG, "setEnabledProtocols() no need to modify protocols : " + Arrays.toString(protocolsIn));
                protocolsOut = protocolsIn;
            } else {
                // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and
                // remove on it would throw UnsupportedOperationException.
                List<String> list = new ArrayList<>(Arrays.asList(mDelegate.getEnabledProtocols()));
                if (1 < list.size()) {
                    list.remove("SSLv3");
                    CommonLog.d(TAG, "setEnabledProtocols() Removed SSLv3 from enabled protocols : " + list);
                } else {
                    CommonLog.d(TAG, "setEnabledProtocols() SSL stuck with protocol available for " + list);
                }
                protocolsOut = list.toArray(new String[list.size()]);
            }
            super.setEnabledProtocols(protocolsOut);
        }
    }
}
