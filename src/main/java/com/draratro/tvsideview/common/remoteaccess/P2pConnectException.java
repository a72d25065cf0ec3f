/*
 * Package-private RpcExecutionException subtype built from just an integer error code.
 */
package com.draratro.tvsideview.common.remoteaccess;

class P2pConnectException extends RpcExecutionException {
    private static final long serialVersionUID = -6541090043039985313L;
    public P2pConnectException(int errorCode) {
        super(errorCode);
    }
}
