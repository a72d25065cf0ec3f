package com.draratro.tvsideview.common.remoteaccess;

/**
 * An RPC service whose use is bracketed by acquire and release. The first acquire takes the
 * service's permission from RAManager, and the last release gives it back.
 */
public abstract class ReferenceCountedAccess extends RpcServiceBase {

    private int refCount = 0;

    /**
     * @throws PermissionException when RAManager refuses the permission of this service
     */
    public final synchronized void acquire() throws PermissionException {
        if (refCount == 0) {
            try {
                // As executeRpc and addEventListener do: the callers start RAManager just before
                // (start5, ensureStarted), and its bind and initialize finish later on its threads.
                RAManager.getInstance().ensureConnected(RAManager.TIMEOUT_MS);
                RAManager.getInstance().acquirePermission(getServiceName());
            } catch (RpcCallException e) {
                throw new PermissionException(e.getErrorCode(), getServiceName());
            }
        }
        refCount++;
    }

    /**
     * Called in finally blocks, also after a failed acquire: then there is nothing to release.
     */
    public final synchronized void release() {
        if (refCount == 0) {
            return;
        }
        refCount--;
        if (refCount == 0) {
            try {
                RAManager.getInstance().releasePermission(getServiceName());
            } catch (RpcCallException e) {
                // the permission ends with the service connection anyway
            }
        }
    }
}
