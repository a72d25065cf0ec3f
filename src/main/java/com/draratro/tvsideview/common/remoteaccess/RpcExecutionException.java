/*
 * Execution failure that only passes its error code to RpcException.
 */
package com.draratro.tvsideview.common.remoteaccess;

class RpcExecutionException extends RpcException {
	private static final long serialVersionUID = 8100975906781275234L;

	public RpcExecutionException(int code) {
		super(code);
	}
}
