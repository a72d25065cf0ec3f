/*
 * Not-ready call failure: each instance passes code -1 to RpcCallException.
 */
package com.draratro.tvsideview.common.remoteaccess;

class RpcNotReadyException extends RpcCallException {
	private static final long serialVersionUID = 5028357822899791037L;

	public RpcNotReadyException() {
		super(-1);
	}
}
