package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * This class represents a context in a session to communicate with a specific AV device.
 * It keeps the cookies received from the ORB server and sends them back, so that the ORB
 * server can distinguish the session. It can also override the global connection settings.
 * 
 */
public final class SessionContext extends PeerContext {
    
    /**
     * Cookies are kept per instance, while SessionLessContext keeps none.
     */
    private final InsensitiveCookieStore mCookieStore = new InsensitiveCookieStore();
    
    private final Object mExposureLock = new Object();
    private RawConnectionExposure mExposure = null;
    
    private final Object mConnectionReuseLock = new Object();
    private Boolean mReuseHttpConnection = null;
    
    private final Object mExecutorLock = new Object();
    private ExecutorService mExecutor = null;
    
    /**
     * Create an instance with empty cookies.
     */
    public SessionContext() {
    }
    
    /**
     * Creates an instance with presetting cookies to restore.
     *
     * @param cookies
     *            cookies to store
     */
    public SessionContext(Iterable<HttpCookie> cookies) {
        // Cookies are added in iteration order, and a null iterable throws NullPointerException.
        for (HttpCookie cookie : cookies) {
            mCookieStore.add(cookie);
        }
    }
    
    @Override
    void updateCookies(Map<String, List<String>> headers) {
        mCookieStore.updateWithHeaders(headers);
    }
    
    @Override
    public List<HttpCookie> getCookies() {
        return mCookieStore.getCookies();
    }
    
    /**
     * Only name, value, Path, Domain and Max-Age are written, in Set-Cookie attribute form, and
     * other attributes are dropped. Example: a cookie sid with value abc and path "/" gives
     * "sid=abc; Path=/".
     */
    public static String toRestorableText(HttpCookie cookie){
        StringBuilder sb = new StringBuilder();
        // mandatory
        sb.append(cookie.getName()).append('=').append(cookie.getValue());
        // optional
        String path = cookie.getPath();
        if (null != path && 0 != path.length()) {
            sb.append("; Path=").append(path);
        }
        
        String domain = cookie.getDomain();
        if (null != domain && 0 != domain.length()) {
            sb.append("; Domain=").append(domain);
        }
        
        long maxAge = cookie.getMaxAge();
        // -1 is HttpCookie's default for an unspecified max age, so it is left out. 0 and any
        // other value are written.
        if (maxAge != -1) {
            sb.append("; Max-Age=").append(maxAge);
        }
        
        return sb.toString();
    }
    
    /**
     * Sets the {@link RawConnectionExposure} object. By default, this is {@code null} which tells
     * the entity to use the global setting.
     * 
     * @param exposure
     *            null is acceptable
     */
    public void setConnectionExposure(RawConnectionExposure exposure) {
        synchronized (mExposureLock) {
            mExposure = exposure;
        }
    }
    
    /**
     * Gets the {@link RawConnectionExposure} object related to this context. By default, this
     * returns the global setting. See {@link #setConnectionExposure(RawConnectionExposure)}
     */
    @Override
    public RawConnectionExposure getConnectionExposure() {
        synchronized (mExposureLock) {
            // Null falls back to the global exposure, which is looked up on every call, so later
            // global changes take effect here.
            if (mExposure == null) {
                return super.getConnectionExposure();
            } else {
                return mExposure;
            }
        }
    }
    
    /**
     * Set the HTTP connection reuse enabled for this context. Until this is called, the global
     * setting is used.
     * 
     * @param enabled
     *            {@code true} if reuse the HTTP connection
     */
    public void setHttpConnectionReuseEnabled(boolean enabled) {
        synchronized (mConnectionReuseLock) {
            // Once this is set, the value can only change between true and false, and the context
            // never returns to the global setting.
            mReuseHttpConnection = enabled;
        }
    }
    
    /**
     * Override the policy controlling HTTP connection re-use. By default, this is {@code null}
     * which tells the entity to use the global setting.
     * 
     * @return {@code true} if the HTTP connection re-use is enabled
     */
    @Override
    public boolean isHttpConnectionReuseEnabled() {
        synchronized (mConnectionReuseLock) {
            if (null != mReuseHttpConnection) {
                return mReuseHttpConnection;
            } else {
                return OrbGlobalSettings.isHttpConnectionReuseEnabled();
            }
        }
    }
    
    /**
     * Sets the {@link ExecutorService} to handle asynchronous request. By default, this is
     * {@code null} that tells the library to perform asynchronous request with the global setting.
     * 
     * @param executor
     *            the executor or null
     */
    public void setExecutorService(ExecutorService executor) {
        synchronized (mExecutorLock) {
            mExecutor = executor;
        }
    }
    
    @Override
    ExecutorService getExecutorService() {
        synchronized (mExecutorLock) {
            // Null falls back to the global executor, which may itself be null. In that case
            // ThreadingUtil starts one thread per request.
            if (mExecutor == null) {
                return OrbGlobalSettings.getDefaultExecutorService();
            } else {
                return mExecutor;
            }
        }
    }
}
