package com.draratro.mexi.orb.client;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>OrbSharedInfo is an instance used to share data between multiple
 * connections.<br>
 * By using an instance of OrbSharedInfo, these connections can have a common
 * session (cookies) and common ID throughout connections.<br>
 * </p>
 * <p>
 * If there is a platform/UI/framework-specific procedure to execute Runnable
 * when you use MEXI in your application,
 * override run(Runnable).<br>
 * See examples in the sub-classes.
 * </p>
 */
public class OrbSharedInfo {

    private static final String TAG = OrbSharedInfo.class.getSimpleName();

    private final Object mSync = new Object();
    /**
     * Accepts every cookie. A null store makes CookieManager use its default in-memory store.
     */
    private final CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    /**
     * Starts at 0, so the first request ID is 1.
     */
    private final AtomicInteger mIDGenerator = new AtomicInteger(0);

    /**
     * Separate from mSync, so reading the header provider never waits on cookie work.
     */
    private final Object mHeaderProviderLock = new Object();
    /**
     * Never null: it starts with the default, and setHttpHeaderProvider rejects null.
     */
    private HttpHeaderProvider mHeaderProvider = new DefaultHttpHeaderProvider();

    /**
     * Store session.
     * Save cookie information contained in a response header into {@link #mCookieManager}
     * @param uri URI the response came from
     * @param headerFields response header fields
     */
    void storeCookie(URI uri, Map<String, List<String>> headerFields) {
        // All access to mCookieManager, both storing and reading, is guarded by mSync.
        synchronized (mSync) {
            try {
                mCookieManager.put(uri, headerFields);
            } catch (IOException e) {
                OrbLogger.log(TAG, "IOException while storing cookie into CookieManager");
            }
        }
    }

    /**
     * Return cookie stored in {@link #mCookieManager}
     * @return cookies
     */
    List<HttpCookie> getCookies() {
        synchronized (mSync) {
            return mCookieManager.getCookieStore().getCookies();
        }
    }

    /**
     * Return authentication cookie
     * Search for a HttpCookie whose name() is "auth" from the list of HttpCookies
     * stored in {@link #mCookieManager} and return it.
     * @return HttpCookie or null if no HttpCookie with name "auth" is found
     */
    HttpCookie getAuthCookie() {
        // Returns the first cookie named exactly "auth", case-sensitive. If several are stored,
        // store order decides which one wins.
        for (final HttpCookie cookie : getCookies()) {
            if ("auth".equals(cookie.getName())) {
                OrbLogger.verboseLog(TAG, "getAuthCookie", "Found HttpCookie with \"auth\" key");
                return cookie;
            }
        }
        OrbLogger.verboseLog(TAG, "getAuthCookie", "No HttpCookie with \"auth\" key");
        return null;
    }

    /**
     * Return cookie name and value which is used as a header for each HTTP request.
     * @return cookie name and value or null if no HttpCookie with name "auth" is found
     */
    public String getSessionID() {
        final HttpCookie cookie = getAuthCookie();
        // Cookie header form; a cookie named auth with value abc gives "auth=abc".
        return cookie == null ? null : cookie.getName() + "=" + cookie.getValue();
    }

    /**
     * Get new request ID with no duplication.
     * @return next request ID
     */
    final int getRequestID() {
        while (true) {
            final int current = mIDGenerator.intValue();
            // When the counter reaches MAX_VALUE or is negative, it restarts, so the ID after
            // MAX_VALUE is 1 rather than a negative number.
            final int next = (current == Integer.MAX_VALUE || current < 0) ? 1 : current + 1;
            if (mIDGenerator.compareAndSet(current, next)) {
                return next;
            }
        }
    }

    /**
     * <p>Run the specified Runnable. By default it runs directly on the
     * calling thread.</p>
     * <p>This method can be overridden to permit the use of an existing external
     * logic to run a given piece of code.</p>
     * @param runnable the {@link Runnable} to be run.
     */
    protected void run(Runnable runnable) {
        // A null runnable is logged and ignored, not thrown.
        if (runnable != null) {
            runnable.run();
        } else {
            OrbLogger.log(TAG, "No runnable to run");
        }
    }

    /**
     * <p>Create a new store with int keys.
     * This method is used to hold IDs of recently sent requests and
     * method types recently called.</p>
     * <p>This is overridden to return implementation specific class
     * if available. On Android, SparseArray is created in its subclass.
     * @return store with key to be integer
     */
    protected <E> IndexedCollection<E> newIntKeyMap(Class<E> clazz) {
        // Android overrides this to return SparseArrayIDStore.
        return new HashMapIDStore<E>();
    }


    /**
     * <p>Encode user id and password in base64 string for authentication.</p>
     * <p>Returns string for HTTP Authorization header.
     * User id and password should be contained in userPass in a format of "id:password".</p>
     * @param userPass user id and password in "id:password" format
     * @return base64 encoded string for HTTP Authorization header.
     */
    protected String encodeBase64(String userPass) {
        // The base class cannot encode. Authentication needs a subclass override, such as the one
        // in OrbAndroidSharedInfo.
        throw new UnsupportedOperationException(
                "Please implement OrbSharedInfo#encodeBase64 to use Authentication");
    }

    /**
     * Set {@link HttpHeaderProvider} to be used.
     *
     * @param headerProvider {@link HttpHeaderProvider} to be used.
     * @exception IllegalArgumentException if {@code headerProvider} is {@code null}
     */
    public void setHttpHeaderProvider(HttpHeaderProvider headerProvider) {
        // Null is rejected up front, so onCreatingHttpHeader can call the provider without
        // checking.
        if (headerProvider == null) {
            throw new IllegalArgumentException("HttpHeaderProvider MUST NOT BE NULL.");
        }
        synchronized (mHeaderProviderLock) {
            mHeaderProvider = headerProvider;
        }
    }

    /**
     * Add other HTTP header fields.<br>
     * Header fields defined in {@link HttpHeaderProvider} will be added.
     *
     * @param headerFields Map of HTTP request header fields.
     * @see #setHttpHeaderProvider(HttpHeaderProvider)
     */
    void onCreatingHttpHeader(Map<String, List<String>> headerFields) {
        Map<String, List<String>> additionalHeaderFields;
        // The provider is called under the lock, so it cannot be swapped mid-call; merging happens
        // outside the lock.
        synchronized (mHeaderProviderLock) {
            additionalHeaderFields = mHeaderProvider.getAdditionalHeaderFields();
        }
        // A null map, as the default provider returns, adds nothing.
        if (additionalHeaderFields != null) {
            for (Map.Entry<String, List<String>> headerField : additionalHeaderFields.entrySet()) {

                final String name = headerField.getKey();

                // One rejected name aborts the merge with an exception; entries merged before it
                // stay in headerFields.
                if (!isAcceptableCustomHeader(name)) {
                    throw new IllegalArgumentException(name + " is unacceptable custom header.");
                }

                final List<String> list = headerFields.get(name);
                // A new name stores the provider's list as is; an existing name gets values
                // appended, never replacing ones already present.
                if (list == null) {
                    headerFields.put(name, headerField.getValue());
                } else {
                    list.addAll(headerField.getValue());
                }
            }
        }
    }

    /**
     * @param name custom-defined HTTP Header Name
     * @return {@code true} if this name can be used. Otherwise,{@code false}
     */
    private static boolean isAcceptableCustomHeader(String name) {
        // Rejects Cookie, Connection and Content-Type in any letter case; every other name passes.
        // A null name throws NullPointerException.
        return ! (name.equalsIgnoreCase("Cookie")
                || name.equalsIgnoreCase("Connection")
                || name.equalsIgnoreCase("Content-Type"));
    }

    /**
     * Default Implementation of {@link HttpHeaderProvider}; adds no header fields.
     */
    static class DefaultHttpHeaderProvider implements HttpHeaderProvider {

        @Override
        public Map<String, List<String>> getAdditionalHeaderFields() {
            return null;
        }
    }
}
