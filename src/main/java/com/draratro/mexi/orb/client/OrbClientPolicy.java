package com.draratro.mexi.orb.client;

/**
 * Controls the settings of policy.
 *
 * @see OrbClient
 */
public class OrbClientPolicy {
    public static final String logTag = "r";

    /**
     * Executes callback.
     * @param rannable to execute callback(s)
     */
    public void execute(Runnable rannable) {
        // Runs the callback synchronously on the calling thread. Subclasses can override this to
        // hand callbacks to another thread. A null runnable is logged, not thrown.
        if(rannable != null) {
            rannable.run();
        } else {
            OrbLog.error(logTag, "No runnable to run");
        }
    }

    /**
     * Encodes a plain text into base64.
     * @param text text
     * @return encoded string
     * @throws UnsupportedOperationException if #encodeBase64 is not implemented
     */
    public String encodeBase64(String text) {
        // The base policy never encodes. Authentication needs a subclass installed with
        // OrbClientSettings.setPolicy.
        throw new UnsupportedOperationException(
                "Please inherit and implement OrbClientPolicy#encodeBase64 to use Authentication");
    }

    /**
     * @deprecated
     * In case that you need to customize it, please implements {@link ClientContext} instead and use it at {@link OrbClient#getContext()}
     */
    @Deprecated
    public final ConnectionHooks getSharedResources() {
        return OrbClientSettings.getSharedResources();
    }

    /**
     * @deprecated
     * Please use {@link OrbClientSettings#getDefaultTimeout()} instead.
     */
    @Deprecated
    public final int getDefaultTimeout() {
        return OrbClientSettings.getDefaultTimeout();
    }

    /**
     * In case that you need to customize the map for the request IDs, please implements following method.
     * @return the map for tracking request IDs.
     */
    public <E> IndexedCollection<E> createIdStore(Class<E> type) {
        // Returns a new, empty store on every call; stores are never shared between callers.
        return new HashMapIDStore<E>();
    }

    /**
     * @deprecated
     * Please use {@link OrbClientSettings#setDefaultTimeout(int)} instead.
     */
    @Deprecated
    public final void setDefaultTimeout(int timeout) {
        OrbClientSettings.setDefaultTimeout(timeout);
    }

    /**
     * @deprecated
     * Please use {@link OrbClientSettings#setSessionTimeout(int)} instead.
     */
    @Deprecated
    public final void setSessionTimeout(int timeout) {
        OrbClientSettings.setSessionTimeout(timeout);
    }

    /**
     * @deprecated
     * Please use {@link OrbClientSettings#setDebugEnabled(boolean)} instead.
     */
    @Deprecated
    public final void setDebugEnabled(boolean enabled) {
        OrbClientSettings.setDebugEnabled(enabled);
    }

    /**
     * @deprecated
     * Please use {@link OrbClientSettings#setMaxBufferSize(int)} instead.
     */
    @Deprecated
    public final void setMaxBufferSize(int maxBufferSize) {
        OrbClientSettings.setMaxBufferSize(maxBufferSize);
    }
}
