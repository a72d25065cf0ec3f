/*
 * Execution failure that also keeps the response bundle sent back with the error, so callers can
 * read fields from it, as SystemManager does with ResolvedType. The code is checked by the
 * superclass first, then a null bundle is refused.
 */
package com.draratro.tvsideview.common.remoteaccess;

import com.draratro.telepathy.anytime.service.TpBundle;

class RpcFailureWithResultException extends RpcExecutionException {
	private static final long serialVersionUID = -1232572713323824222L;
	public static final String TAG = "RpcFailureWithResultException";

	private final TpBundle mResponse;

	/**
	 * @param response
	 *            Execution failure オブジェクト
	 * @throws IllegalArgumentException
	 *             引数に null 指定された場合
	 */
	public RpcFailureWithResultException(TpBundle response, int code) {
		super(code);

		if (null == response) {
			throw new IllegalArgumentException("RpcResultException must have a TpBundle instance.");
		}
		mResponse = response;
	}

	public TpBundle getResponse() {
		return mResponse;
	}
}
