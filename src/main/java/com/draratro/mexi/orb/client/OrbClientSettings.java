/*
 * Keeps process-wide static defaults for Orb clients: the policy, request and session timeouts,
 * maximum buffer size, debug flag, a shared ConnectionHooks instance, an optional executor and a
 * set of enabled WebSocket close codes. OrbClient copies the policy and session timeout when it is
 * constructed, and ClientContext reads the hooks, executor and debug flag on each call. Only the
 * executor is read and written under lock; the other fields are plain statics. Setters check their
 * ranges and throw IllegalArgumentException on bad input.
 */
package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.WebSocketCloseCode;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Utility class to configure the defaults used by implementation of OrbClient.
 */
public final class OrbClientSettings {
    /**
     * Holds which WebSocket close codes are switched on; the set starts empty, so every query
     * answers false until a code is enabled.
     */
    public static class CloseCodeSet {
        public static EnumSet<WebSocketCloseCode> codes = EnumSet.noneOf(WebSocketCloseCode.class);

        public static void setUnsupportedData(boolean enabled) {
            setEnabled(WebSocketCloseCode.UNSUPPORTED_DATA, enabled);
        }

        public static void setPolicyViolation(boolean enabled) {
            setEnabled(WebSocketCloseCode.POLICY_VIOLATION, enabled);
        }

        /**
         * Enabling a code that is already present, or disabling one that is absent, leaves the set
         * unchanged.
         */
        public static void setEnabled(WebSocketCloseCode code, boolean enabled) {
            if(enabled){
               codes.add(code);
            } else {
               codes.remove(code);
            }
        }

        public static boolean isUnsupportedData() {
            return isEnabled(WebSocketCloseCode.UNSUPPORTED_DATA);
        }

        public static boolean isEnabled(WebSocketCloseCode code) {
            return codes.contains(code);
        }

        public static boolean isPolicyViolation() {
            return isEnabled(WebSocketCloseCode.POLICY_VIOLATION);
        }
    }

    public static final String logTag = "s";
    /**
     * OrbClient stores the policy in a final field at construction, so replacing it here affects
     * only clients created afterwards.
     */
    public static OrbClientPolicy policy =  new OrbClientPolicy();
    public static final Object lock = new Object();
    public static boolean debugEnabled = false;
    /**
     * 200 * 1024 = 204800 bytes; setMaxBufferSize accepts only values above zero.
     */
    public static int maxBufferSize = 200 * 1024;
    /**
     * 300000 ms, five minutes; OrbClient takes this as its own request timeout when it is
     * constructed.
     */
    public static int sessionTimeout = 5 * 60 * 1000;

    /**
     * 5000 ms; it is returned by getDefaultTimeout and may be set to zero but not to a negative
     * value.
     */
    public static int defaultTimeout = 5 * 1000;
    public static final ConnectionHooks sharedResources = new ConnectionHooks();

    /**
     * Has no initializer, so getExecutor returns null until setExecutor or setThreadPoolSize
     * installs one.
     */
    public static ExecutorService executor;

    public static OrbClientPolicy getPolicy() {
        return policy;
    }

    public static int getDefaultTimeout() {
        return defaultTimeout;
    }
    public static ConnectionHooks getSharedResources() {
        return sharedResources;
    }
    public static ExecutorService getExecutor() {
        synchronized (lock) {
            return executor;
        }
    }
    public static int getSessionTimeout() {
        return sessionTimeout;
    }
    public static int getMaxBufferSize() {
        return maxBufferSize;
    }
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Detaches the current executor under the lock, then stops it off the calling thread:
     * shutdown, a wait of up to five seconds for running tasks, then shutdownNow to interrupt any
     * that are left. With no executor it returns at once.
     */
    @Deprecated
    public static void shutdownExecutor() {
        final ExecutorService current;
        synchronized (lock) {
            current = executor;
            executor = null;
        }
        if(current == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                current.shutdown();
                try {
                    current.awaitTermination(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    OrbLog.warning(logTag, "Awaiting executor termination is interrupted.");
                }
                // Runs whether the wait ended normally, timed out or was interrupted.
                current.shutdownNow();
            }
        }).start();
    }

    /**
     * Sets the policy for the OrbClient.
     * @param pol policy
     * @see OrbClientPolicy
     */
    public static void setPolicy(OrbClientPolicy pol) {
        if(pol == null) {
            throw new IllegalArgumentException("null input is not allowed.");
        }
        policy = pol;
    }

    /**
     * Sets the default timeout value for the all OrbClient.
     * @param timeout timeout value in msec
     * @see OrbClientSettings#setThreadPoolSize(int)
     * @see OrbClientSettings#setExecutor(ExecutorService)
     */
    public static void setDefaultTimeout(int timeout) {
        if(timeout < 0) {
            throw new IllegalArgumentException("Minus value is unacceptable.");
        } else {
            defaultTimeout = timeout;
        }
    }

    /**
     * Sets the thread pool size for the OrbClient.
     * @param size number of thread pool size
     * @see OrbClientSettings#setDefaultTimeout(int)
     * @see OrbClientSettings#setExecutor(ExecutorService)
     * @see Executors#newFixedThreadPool(int)
     */
    @Deprecated
    public static void setThreadPoolSize(int size) {
        if(size < 1) {
            throw new IllegalArgumentException("Number of the threads must be positive value");
        }

        // Threads are named orb-client-pool-0, orb-client-pool-1 and so on, counted per factory.
        final ExecutorService pool = Executors.newFixedThreadPool(size, new ThreadFactory() {
            public int count = 0;
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "orb-client-pool-" + count++);
            }
        });
        // Java monitors are reentrant, so the nested lock in shutdownExecutor succeeds. Readers
        // wait on the same lock and so never see the null left between the two steps.
        synchronized (lock) {
            shutdownExecutor();
            executor = pool;
        }
    }

    /**
     * Sets the executor for the OrbClient.
     * @param executor underlying executor
     * @see OrbClientSettings#setDefaultTimeout(int)
     * @see OrbClientSettings#setThreadPoolSize(int)
     */
    public static void setExecutor(ExecutorService executor) {
        // Does not shut down the executor it replaces, and null is accepted.
        synchronized (lock) {
            OrbClientSettings.executor = executor;
        }
    }

    public static void setSessionTimeout(int sessionTimeout) {
        // Zero is accepted; only negative values are rejected.
        if(sessionTimeout < 0) {
            throw new IllegalArgumentException("Minus value is unacceptable.");
        } else {
            OrbClientSettings.sessionTimeout = sessionTimeout;
        }
    }

    /**
     * Generate debug log. If set true, debug log generated.
     * @param debug value
     *
     * Default : false
     */
    public static void setDebugEnabled(boolean debug) {
        debugEnabled = debug;
    }

    /**
     * Sets the maximum buffer size.
     * @param maxBufferSize maximum size, greater than zero
     */
    public static void setMaxBufferSize(int maxBufferSize) {
        if(maxBufferSize <= 0) {
            throw new IllegalArgumentException("max size must be set greater than zero.");
        } else {
            OrbClientSettings.maxBufferSize = maxBufferSize;
        }
    }
}
