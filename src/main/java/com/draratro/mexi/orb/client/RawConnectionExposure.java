package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class represents exposure of the underlying HTTP connection opened to communicate with an AV
 * device. The HTTP traffic, in case of this library, is handled with {@link URLConnection} and the
 * underlying socket of them can be manipulated by you. If you specify one of this class to either
 * global scope or one of the peer context, it will be called during the connection setup.
 * </p>
 * <p>
 * {@code URLConnectionProvider}: You can specify how your URLConnection is created.
 * </p>
 * <p>
 * {@code SocketBinder}: You can bind a newly created socket before it connects.
 * </p>
 * <p>
 * {@code HttpHeaderProvider}: If you need to add HTTP header values. In this case, please keep in
 * mind that it may adversely affect the ORB device behaviors.
 * </p>
 * 
 */
public final class RawConnectionExposure {
    
    /**
     * Each hook has its own lock, so replacing one hook never waits on a call to another.
     */
    private final Object mHttpLock = new Object();
    private URLConnectionProvider mUrlConnProvider = new DefaultURLConnectionProvider();
    
    private final Object mSocketLock = new Object();
    private SocketBinder mSocketBinder = new DefaultSocketBinder();
    
    private final Object mHeaderProviderLock = new Object();
    private HttpHeaderProvider mHeaderProvider = new DefaultHttpHeaderProvider();
    
    public void setURLConnectionProvider(URLConnectionProvider provider) {
        URLConnectionProvider work = provider;
        if (work == null) {
            throw new IllegalArgumentException("URLConnectionProvider MUST NOT BE NULL.");
        }
        synchronized (mHttpLock) {
            mUrlConnProvider = work;
        }
    }
    
    URLConnection newURLConnection(URL url) throws IOException {
        synchronized (mHttpLock) {
            // The provider runs while mHttpLock is held, so connections are created one at a time
            // per exposure, and a setter waits for a call in progress.
            return mUrlConnProvider.newURLConnection(url);
        }
    }
    
    public void setSocketBinder(SocketBinder binder) {
        SocketBinder work = binder;
        if (work == null) {
            throw new IllegalArgumentException("SocketBinder MUST NOT BE NULL.");
        }
        synchronized (mSocketLock) {
            mSocketBinder = work;
        }
    }
    
    void onUnboundSocketCreated(Socket socket, SocketAddress destination) {
        synchronized (mSocketLock) {
            // The binder also runs under its lock, so it is serialized with setSocketBinder.
            mSocketBinder.bind(socket, destination);
        }
    }
    
    public void setHttpHeaderProvider(HttpHeaderProvider provider) {
        HttpHeaderProvider work = provider;
        if (work == null) {
            throw new IllegalArgumentException("HttpHeaderProvider MUST NOT BE NULL.");
        }
        synchronized (mHeaderProviderLock) {
            mHeaderProvider = work;
        }
    }
    
    void onCreatingHttpHeader(Map<String, List<String>> headers) {
        Map<String, List<String>> addendum;
        synchronized (mHeaderProviderLock) {
            // Only fetching the addendum is locked, and merging it into headers happens outside
            // the lock.
            addendum = mHeaderProvider.getAdditionalHeaderFields();
        }
        // Null means there is nothing to add, which is what the default provider returns.
        if (null != addendum) {
            for (Map.Entry<String, List<String>> entry : addendum.entrySet()) {
                String key = entry.getKey();
                if (HttpHeaders.isSafeHeader(key)) {
                    // put or append values
                    List<String> val = headers.get(key);
                    if (null == val) {
                        // For a new key, the provider's own list object is stored, not a copy.
                        headers.put(key, entry.getValue());
                    } else {
                        // For an existing key, the new values are appended after those already
                        // present.
                        val.addAll(entry.getValue());
                    }
                } else {
                    // The first unacceptable key aborts the merge, and entries handled before it
                    // stay in headers.
                    throw new IllegalArgumentException(key + " is unacceptable custom header.");
                }
            }
        }
    }
    
    /**
     * The defaults keep plain behaviour: openConnection as is, no socket binding and no extra
     * headers.
     */
    static class DefaultURLConnectionProvider implements URLConnectionProvider {
        
        @Override
        public URLConnection newURLConnection(URL url) throws IOException {
            return url.openConnection();
        }
    }

    static class DefaultSocketBinder implements SocketBinder {
        
        @Override
        public void bind(Socket socket, SocketAddress destination) {
            // Do Nothing
        }
    }

    static class DefaultHttpHeaderProvider implements HttpHeaderProvider {
        
        @Override
        public Map<String, List<String>> getAdditionalHeaderFields() {
            // No additional header fields.
            return null;
        }
    }
}
