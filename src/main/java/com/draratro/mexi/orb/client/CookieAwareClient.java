package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The default implementation of ORBClient.
 * The ORBClient is configured with ConnectionHooks, HTTP cookies and ExecutorService.
 */
public final class CookieAwareClient extends ClientContext {

	/**
	 * Builds "name=value", then adds Path, Domain and Max-Age only when present. For example, name
	 * "a", value "b", path "/", no domain and max age -1 give "a=b; Path=/".
	 */
	public static String toCookieString(final HttpCookie cookie) {
		final StringBuilder builder= new StringBuilder();
		builder.append(cookie.getName());
		builder.append('=');
		builder.append(cookie.getValue());
		final String path= cookie.getPath();
		if (null != path && 0 != path.length()) {
			builder.append("; ");
			builder.append("Path=");
			builder.append(path);
		}
		final String domain = cookie.getDomain();
		if (null != domain && 0 != domain.length()) {
			builder.append("; ");
			builder.append("Domain=");
			builder.append(domain);
		}
		final long maxAge = cookie.getMaxAge();
		// -1 is HttpCookie's "no Max-Age" value and is left out. 0 and other values are written.
		if (-1 != maxAge) {
			builder.append("; ");
			builder.append("Max-Age=");
			builder.append(maxAge);
		}
		return builder.toString();
	}

	public final CookieJar jar = new CookieJar();

	public final Object hooksLock = new Object();

	public ConnectionHooks hooks = null;

	public final Object keepAliveLock = new Object();

	public Boolean keepAlive = null;

	public final Object executorLock = new Object();

	public ExecutorService executor = null;

	/**
	 * Creates a CookieAwareClient.
	 */
	public CookieAwareClient() {
		super();
	}

	/**
	 * Creates a CookieAwareClient with the specified HTTP cookies.
	 * @param cookies HTTP cookies
	 */
	public CookieAwareClient(final Iterable<HttpCookie> cookies) {
		super();
		// Each cookie goes through the jar. A null iterable throws NullPointerException here.
		for (final HttpCookie cookie : cookies) {
			this.jar.addCookie(cookie);
		}
	}

	/** {@inheritDoc} */
	@Override
	public ConnectionHooks getSharedResources() {
		// When hooks is null, either by default or after setConnectionHooks(null), the superclass
		// resources are used.
		synchronized (this.hooksLock) {
			if (null != this.hooks) {
				return this.hooks;
			}
			return super.getSharedResources();
		}
	}

	/** {@inheritDoc} */
	@Override
	public List<HttpCookie> getCookies() {
		return this.jar.getCookies();
	}

	/** {@inheritDoc} */
	@Override
	public ExecutorService getExecutor() {
		// When executor is null, the superclass executor is used.
		synchronized (this.executorLock) {
			if (null != this.executor) {
				return this.executor;
			}
			return super.getExecutor();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDebugEnabled() {
		// Once setKeepAlive has been called, the flag is never null again, so the superclass value
		// is no longer consulted.
		synchronized (this.keepAliveLock) {
			if (null != this.keepAlive) {
				return this.keepAlive.booleanValue();
			}
			return super.isDebugEnabled();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void updateCookies(final Map<String, List<String>> headers) {
		this.jar.storeCookies(headers);
	}

	/**
	 * Changes the shared resources used by this client.
	 * @param hooks shared resources
	 * @see ConnectionHooks
	 */
	public void setConnectionHooks(final ConnectionHooks hooks) {
		// Passing null restores the superclass fallback in getSharedResources.
		synchronized (this.hooksLock) {
			this.hooks = hooks;
		}
	}

	/**
	 * Changes the executor used by this client.
	 * @param executor executor, or null to use the default one
	 */
	public void setExecutor(final ExecutorService executor) {
		synchronized (this.executorLock) {
			this.executor = executor;
		}
	}

	/**
	 * Overrides the flag returned by {@link #isDebugEnabled()}.
	 * @param keepAlive the flag value
	 */
	public void setKeepAlive(final boolean keepAlive) {
		synchronized (this.keepAliveLock) {
			this.keepAlive = Boolean.valueOf(keepAlive);
		}
	}
}
