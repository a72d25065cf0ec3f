package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Shared resources of ORBClient.
 */
public final class ConnectionHooks {

	/**
	 * Default opener: it only calls URL.openConnection, which returns an unconnected
	 * URLConnection.
	 */
	public static class DefaultUrlConnectionProvider implements UrlConnectionOpener {
		@Override
		public URLConnection openConnection(final URL url) throws IOException {
			return url.openConnection();
		}
	}

	/**
	 * Default binder does nothing, so bindSocket leaves the socket exactly as it was passed in.
	 */
	public static class NoopSocketBinder implements SocketConnector {
		@Override
		public void connect(final Socket socket, final SocketAddress endpoint) throws IOException {
		}
	}

	/**
	 * Default provider returns null, which addCustomHeaders treats as "no custom headers".
	 */
	public static class NullHeaderProvider implements HeadersProvider {
		@Override
		public Map<String, List<String>> getHeaders() {
			return null;
		}
	}

	public final Object connectionLock = new Object();

	public UrlConnectionOpener urlConnectionProvider = new DefaultUrlConnectionProvider();

	public final Object socketLock = new Object();

	public SocketConnector socketBinder = new NoopSocketBinder();

	public final Object headerLock = new Object();

	public HeadersProvider headerProvider = new NullHeaderProvider();

	/**
	 * Opens a network connection to the specified URL.
	 * @param url URL to connect
	 * @return a network connection to the specified URL.
	 * @throws IOException IOException
	 */
	public URLConnection openConnection(final URL url) throws IOException {
		// The lock is held for the whole opener call. Concurrent openConnection calls run one at a
		// time, and a provider swap waits until the current call returns.
		synchronized (this.connectionLock) {
			return this.urlConnectionProvider.openConnection(url);
		}
	}

	/**
	 * Adds custom HTTP header fields to the specified headers.
	 * <p>
	 * The custom header fields set by {@link #setHeaderProvider(HeadersProvider)}
	 * are added to the specified headers in this method.
	 * The custom header fields must not contain unsafe HTTP headers.
	 * </p>
	 * @param headers HTTP headers
	 * @see HttpHeaders#isSafeHeader(String)
	 * @see #setHeaderProvider(HeadersProvider)
	 */
	public void addCustomHeaders(final Map<String, List<String>> headers) {
		final Map<String, List<String>> customHeaders;
		// Only fetching the map is locked. The merge below runs outside headerLock, so a provider
		// swap does not wait for it.
		synchronized (this.headerLock) {
			customHeaders = this.headerProvider.getHeaders();
		}
		if (customHeaders != null) {
			for (final Map.Entry<String, List<String>> entry : customHeaders.entrySet()) {
				final String key = entry.getKey();
				// An unsafe key throws IllegalArgumentException partway through the loop. Entries
				// merged before it stay in headers.
				if (HttpHeaders.isSafeHeader(key)) {
					final List<String> values = headers.get(key);
					if (null == values) {
						// For a new key, the provider's own list is stored. For an existing key,
						// its values are appended and duplicates are kept.
						headers.put(key, entry.getValue());
					} else {
						values.addAll(entry.getValue());
					}
				} else {
					throw new IllegalArgumentException(key + " is unacceptable custom header.");
				}
			}
		}
	}

	/**
	 * Passes a socket and the specified endpoint to the socket binder.
	 * @param socket socket
	 * @param endpoint address and port of the remote endpoint
	 * @throws IOException IOException
	 */
	public void bindSocket(final Socket socket, final SocketAddress endpoint) throws IOException {
		// The lock spans the binder call, so connects run one at a time and setSocketBinder waits
		// for the current one.
		synchronized (this.socketLock) {
			this.socketBinder.connect(socket, endpoint);
		}
	}

	/**
	 * Changes the HTTP headers provider used to add custom headers.
	 * <p>The default headers provider returns nothing.</p>
	 * @param httpHeaderProvider the headers provider
	 * @see #addCustomHeaders(Map)
	 * @see HeadersProvider
	 */
	public void setHeaderProvider(final HeadersProvider httpHeaderProvider) {
		// Null is rejected here, so headerProvider is never null.
		if (null == httpHeaderProvider) {
			throw new IllegalArgumentException("HttpHeaderProvider MUST NOT BE NULL.");
		}
		synchronized (this.headerLock) {
			this.headerProvider = httpHeaderProvider;
		}
	}

	/**
	 * Changes the socket binder used by {@link #bindSocket(Socket, SocketAddress)}.
	 * <p>The default socket binder does nothing.</p>
	 * @param socketBinder socket binder
	 * @see #bindSocket(Socket, SocketAddress)
	 * @see SocketConnector
	 */
	public void setSocketBinder(final SocketConnector socketBinder) {
		// Null is rejected here, so socketBinder is never null.
		if (null == socketBinder) {
			throw new IllegalArgumentException("SocketBinder MUST NOT BE NULL.");
		}
		synchronized (this.socketLock) {
			this.socketBinder = socketBinder;
		}
	}
	
	/**
	 * Changes the URLConnection provider used to connects to the specified URL.
	 * <p>The default URLConnection provider invoke {@link URL#openConnection()}.</p>
	 * @param urlConnectionProvider URLConnection provider
	 * @see #openConnection(URL)
	 * @see UrlConnectionOpener
	 */
	public void setUrlConnectionProvider(final UrlConnectionOpener urlConnectionProvider) {
		// Null is rejected here, so urlConnectionProvider is never null.
		if (null == urlConnectionProvider) {
			throw new IllegalArgumentException("URLConnectionProvider MUST NOT BE NULL.");
		}
		synchronized (this.connectionLock) {
			this.urlConnectionProvider = urlConnectionProvider;
		}
	}
}
