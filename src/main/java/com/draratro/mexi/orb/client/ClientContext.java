package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Stores the configurations for OrbClients.
 */
public abstract class ClientContext {
    /**
     * Guards instanceCounter, which is shared by all contexts in the process.
     */
    public static final Object counterLock = new Object();
    public static int instanceCounter = 0;

    /**
     * Per-instance lock, so contexts issue IDs independently of each other.
     */
    public final Object idLock = new Object();
    public int nextRequestId = 0;

    /**
     * Initialize the context instance.
     */
    public ClientContext() {
        synchronized(counterLock) {
            int instanceNumber = instanceCounter;
            instanceCounter++;

            // Each instance starts its request IDs in its own range.
            // The instance counter wraps after 100 instances.
            nextRequestId = 10000 * instanceNumber;
            if(100 < instanceCounter) {
                instanceCounter = 0;
            }
        }
    }

    /**
     * Gets the cookies.
     * @return list of the HttpCookie objects
     */
    public abstract List<HttpCookie> getCookies();
    /**
     * Sets the cookies.
     * The format of headers are followed with {#link URLConnection#getHeaderFields()}
     * @param headers list of the headers that contains 'Set-Cookie'
     */
    public abstract void updateCookies(Map<String, List<String>> headers);

    /**
     * Gets an instance of shared connection resources between the OrbClients with the context.
     * @return the instance of the ConnectionHooks
     * @see {@link CookieAwareClient}
     */
    public ConnectionHooks getSharedResources() {
        return OrbClientSettings.getSharedResources();
    }

    /**
     * Gets an instance of the executor thread pool.
     * @return the instance of the ExecutorService
     * @see OrbClientSettings#getExecutor()
     * @see ExecutorService
     */
    public ExecutorService getExecutor() {
        return OrbClientSettings.getExecutor();
    }

    /**
     * Checks is debug mode.
     * @return if enabled, set true
     * @see OrbLog
     */
    public boolean isDebugEnabled() {
        return OrbClientSettings.isDebugEnabled();
    }

    /**
     * Gets the ID number of the next request.
     * @return the number
     */
    public final int generateRequestId() {
        // Returns nextRequestId + 1 and stores it. A context with base 20,000 issues 20,001,
        // 20,002 and so on. After Integer.MAX_VALUE the next ID is 1, not 0 or a negative number.
        synchronized (idLock) {
            int nextId = 1;
            if(nextRequestId == Integer.MAX_VALUE)
            {
                nextRequestId = nextId;
            } else {
                nextId = nextRequestId + 1;
            }
            nextRequestId = nextId;
            return nextId;
        }
    }
}
