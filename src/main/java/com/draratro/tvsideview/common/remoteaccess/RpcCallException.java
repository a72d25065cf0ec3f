/*
 * Checked exception for a failed service call, carrying its integer error code.
 */
package com.draratro.tvsideview.common.remoteaccess;

class RpcCallException extends RpcException {

    private static final long serialVersionUID = -6236276952039120753L;

    public RpcCallException(int errorCode) {
        super(errorCode);
    }
}
