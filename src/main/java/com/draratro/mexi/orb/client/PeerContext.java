package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * When an ORB client interacts with an AV device, the library manages the context of the connected
 * peer device. This class represents such a peer context: it generates request IDs, holds cookies
 * and provides the connection settings used for the peer.
 * 
 */
abstract class PeerContext {
    
    /**
     * Each context starts its request IDs at 10000 times a creation counter, so contexts created
     * close together do not hand out the same IDs early on. Example: the first context's IDs start
     * at 1, the second's at 10001. The counter goes back to 0 after the base 1000000 is handed
     * out, so bases repeat every 101 contexts.
     */
    private final static Object INIT_LOCK = new Object();
    private static int sNumCreated = 0;
    
    private final Object mIdGenLock = new Object();
    
    private int mId = 0;

    PeerContext() {
        synchronized (INIT_LOCK){
            mId = 10000 * sNumCreated++;
            if (100 < sNumCreated) {
                sNumCreated = 0;
            }
        }
    }

    /**
     * Generates next id number to set HTTP-ID. Since the id is used to identify a request
     * and response pair, in a peer, must be different each other.
     * @return the next request id
     */
    final int getNextRequestID() {
        synchronized (mIdGenLock) {
            // 32 bit integer should be adequate large cycle for ID number; it wraps to 1.
            if (mId == Integer.MAX_VALUE) {
                mId = 1;
            } else {
                mId += 1;
            }
            return mId;
        }
    }
    
    abstract void updateCookies(Map<String, List<String>> headers);

    public abstract List<HttpCookie> getCookies();

    /**
     * Gets the {@link RawConnectionExposure} object related to this context. By default, this
     * returns the global setting.
     * 
     * @return the connection exposure
     */
    RawConnectionExposure getConnectionExposure() {
        return OrbGlobalSettings.getDefaultConnectionExposure();
    }

    /**
     * Tells whether the HTTP connection reuse is enabled.
     * 
     * @return {@code true} if the HTTP connection reuse is enabled
     */
    boolean isHttpConnectionReuseEnabled() {
        return OrbGlobalSettings.isHttpConnectionReuseEnabled();
    }

    /**
     * Gets the {@link ExecutorService} configured with the context. By default, this returns the
     * global setting.
     * 
     * @return can be null if you do not use any executor
     */
    ExecutorService getExecutorService() {
        return OrbGlobalSettings.getDefaultExecutorService();
    }
}
