package com.draratro.mexi.orb.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The global settings for this ORB client.
 * 
 */
public final class OrbGlobalSettings {
    
    static final String TAG = OrbGlobalSettings.class.getSimpleName();
    private static OrbClientPolicy sPolicy;

    static {
        // A default policy is installed at class load, and setClientPolicy rejects null, so
        // getClientPolicy never returns null.
        sPolicy = new OrbClientPolicy();
    }
    
    private OrbGlobalSettings() {
    }

    /**
     * Sets the client policy.
     * 
     * @param policy
     *            ORB client policy. Specifying null throws IllegalArgumentException.
     * @see OrbClientPolicy
     */
    public static void setClientPolicy(OrbClientPolicy policy) {
        if (policy == null) {
            throw new IllegalArgumentException("null input is not allowed.");
        }

        sPolicy = policy;
    }

    /**
     * Gets the client policy to control client features.
     * 
     * @return ORB client policy.
     */
    static OrbClientPolicy getClientPolicy() {
        return sPolicy;
    }
    
    /**
     * Null means there is no pool, and each request gets its own thread. The two accessors below
     * read and write this field under EXECUTOR_LOCK.
     */
    private static ExecutorService sExecutor;
    private static final Object EXECUTOR_LOCK = new Object();
    
    /**
     * Sets the default {@link ExecutorService} to handle asynchronous request. If {@code null} is
     * specified, the library creates a thread per request. Immediately after calling this method,
     * the library starts using the given executor for asynchronous request. You can specify a
     * custom executor.
     * 
     * @param executor
     *            the executor
     * @see #useFixedThreadPoolExecutor(int)
     */
    public static void setDefaultExecutorService(ExecutorService executor) {
        synchronized (EXECUTOR_LOCK) {
            sExecutor = executor;
        }
    }
    
    /**
     * Gets the current default {@link ExecutorService}, or null.
     * 
     * @return the default executor
     */
    static ExecutorService getDefaultExecutorService() {
        synchronized (EXECUTOR_LOCK) {
            return sExecutor;
        }
    }
    
    /**
     * Uses the newly created fixed thread pool executor immediately. You can specify the number of
     * threads in this thread pool. You do not need to provide your own ExecutorService unless you
     * need to elaborately customize asynchronous invocation handling. Before creating the new
     * thread pool, this API terminates the previous executor asynchronously.
     * 
     * @param nThreads
     *            the number of threads in the pool. You must specify a value more than zero.
     * @see Executors#newFixedThreadPool(int)
     */
    @Deprecated
    public static void useFixedThreadPoolExecutor(int nThreads) {
        if (nThreads < 1) {
            throw new IllegalArgumentException("Number of the threads must be positive value");
        }
        
        // Threads are named orb-client-pool-0, orb-client-pool-1 and so on. The counter lives in
        // this factory, so each new pool starts again at 0.
        final ExecutorService pool = Executors.newFixedThreadPool(nThreads, new ThreadFactory() {
            
            private int count = 0;
            
            @Override
            public Thread newThread(Runnable task) {
                return new Thread(task, "orb-client-pool-" + count++);
            }
        });
        // The previous pool is detached and shut down before the new one replaces it.
        synchronized (EXECUTOR_LOCK) {
            killExecutor();
            sExecutor = pool;
        }
    }
    
    /**
     * Asynchronously kill the current executor service. This API launches a new thread to kill
     * the internal thread pool, therefore you can call this API in main threads. After calling
     * this API, the library creates a thread per request until another executor is set.
     */
    @Deprecated
    public static void killExecutor() {
        // This does nothing when no executor is set, so calling it twice is harmless.
        final ExecutorService executor;
        synchronized (EXECUTOR_LOCK) {
            executor = sExecutor;
            // The field is cleared before shutdown starts, so requests issued from now on start
            // their own threads instead of being rejected by a pool that is shutting down.
            sExecutor = null;
        }
        if (null != executor) {
            
            // Awaiting the termination blocks, therefore it runs on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Queued tasks may keep running for up to 5 seconds, and whatever is still
                    // running is then interrupted by shutdownNow. An interrupt while waiting skips
                    // straight to shutdownNow.
                    executor.shutdown();
                    try {
                        executor.awaitTermination(5L, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        OrbLogger.log(TAG, "Awaiting executor termination is interrupted.");
                    }
                    executor.shutdownNow();
                }
            }).start();
        }
    }
    
    private static boolean sReuseHttpConnection = false;
    
    /**
     * Specifies the system-wide setting for the HTTP connection reuse. (usually, use default
     * false!)
     * 
     * @param enabled
     *            {@code true} if need to reuse the HTTP connection
     */
    public static void setHttpConnectionReuseEnabled(boolean enabled) {
        sReuseHttpConnection = enabled;
    }
    
    /**
     * Tells whether the HTTP connection re-use is enabled or not.
     * 
     * @return {@code true} if the HTTP connection re-use is enabled
     */
    public static boolean isHttpConnectionReuseEnabled() {
        return sReuseHttpConnection;
    }
    
    /**
     * 200 * 1024 = 204800 bytes.
     */
    private static int sMaxResponseBuffer = 200 * 1024; // 200KB
    
    /**
     * Sets the maximum buffer size allocated for the response. Set an upper limit to prevent
     * out-of-memory exception. Its default value is 200KB (positive values).
     * 
     * @param maxBytes
     *            an acceptable max value for response buffer
     */
    public static void setMaxResponseBufferSize(int maxBytes) {
        
        // Zero and negative sizes are rejected, so the limit is always at least 1 byte.
        if (maxBytes <= 0) {
            throw new IllegalArgumentException("max size must be set greater than zero.");
        }
        
        sMaxResponseBuffer = maxBytes;
    }
    
    /**
     * Gets the maximum buffer size allocated for the response. See
     * {@link #setMaxResponseBufferSize(int)}
     * 
     * @return the max
     */
    public static int getMaxResponseBuffer() {
        return sMaxResponseBuffer;
    }
    
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static int sDefaultResponseTimeout = 5 * 60 * 1000; // 5 min
    
    /**
     * Sets the default socket timeout (SO_TIMEOUT) in milliseconds describing for how long promise
     * {@code Response} object should wait when it sends a request to to an AV device. The default
     * value is 5 min. Negative values are not accepted.
     * 
     * @param msec
     *            timeout in milliseconds
     */
    public static void setDefaultResponseTimeout(int msec) {
        // Zero passes this check, and only negative values are rejected.
        if (msec < 0) {
            throw new IllegalArgumentException("Minus value is unacceptable.");
        }
        sDefaultResponseTimeout = msec;
    }
    
    /**
     * Gets the default timeout for response in milliseconds. See {@link
     * #setDefaultResponseTimeout(int)}
     * 
     * @return the timeout in milliseconds
     */
    public static int getDefaultResponseTimeout() {
        return sDefaultResponseTimeout;
    }
    
    /**
     * 5 * 1000 = 5000 ms.
     */
    private static int sDefaultConnectTimeout = 5 * 1000; // 5 sec
    
    /**
     * Sets the default connect timeout in milliseconds describing for how long promise
     * {@code Response} object should wait for the connection establish. The default value is
     * 5 sec. Negative values are not accepted.
     * 
     * @param msec
     *            timeout in milliseconds
     */
    public static void setDefaultConnectTimeout(int msec) {
        // Zero passes this check, and only negative values are rejected.
        if (msec < 0) {
            throw new IllegalArgumentException("Minus value is unacceptable.");
        }
        sDefaultConnectTimeout = msec;
    }
    
    /**
     * Gets the default timeout for connection in milliseconds. See {@link
     * #setDefaultConnectTimeout(int)}
     * 
     * @return the timeout in milliseconds
     */
    public static int getDefaultConnectTimeout() {
        return sDefaultConnectTimeout;
    }
    
    /**
     * This is one shared, mutable instance. Setters called on it affect every context that has no
     * exposure of its own.
     */
    private static final RawConnectionExposure DEFAULT_CONNECTION_EXPOSURE =
            new RawConnectionExposure();

    /**
     * Gets the default {@link RawConnectionExposure} object. You can setup this object to expose
     * the underlying {@code URLConnection}s and sockets.
     * 
     * @return the default connection exposure
     * @see RawConnectionExposure
     */
    public static RawConnectionExposure getDefaultConnectionExposure() {
        return DEFAULT_CONNECTION_EXPOSURE;
    }
}
