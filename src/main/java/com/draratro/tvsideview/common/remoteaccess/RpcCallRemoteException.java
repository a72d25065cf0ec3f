/*
 * Wraps a binder RemoteException as an RpcCallException with error code 1 and keeps the original
 * as its cause; a null exception is rejected.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.os.RemoteException;

class RpcCallRemoteException extends RpcCallException {

    private static final long serialVersionUID = 4209129593313862572L;

    public RpcCallRemoteException(final RemoteException remoteException) {
        super(1);
        if (remoteException == null) {
            throw new IllegalArgumentException("null input is not allowed.");
        }
        this.initCause(remoteException);
    }
}
