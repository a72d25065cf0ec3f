/*
 * Base type for failed RPC calls that carry a nonzero error code, which is kept for getErrorCode
 * and also built into the message as "ErrorCode: n".
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * RpcException はリモートアクセスライブラリでのネットワークアクセスを伴う RPC メソッドの実行時に何らかの失敗があったことを表します。
 */
abstract class RpcException extends Exception {
	private static final long serialVersionUID = -6872750303704083282L;
	public static final String TAG = "RpcException";

	private final int mCode;

	/**
	 * @param code
	 *            エラーコード（成功を表す 0 は指定不可）
	 */
	public RpcException(int code) {
		super("ErrorCode: " + code);

		if (0 == code) {
			throw new IllegalArgumentException("Success response is not allowed.");
		}

		mCode = code;
	}

	public int getErrorCode() {
		return mCode;
	}
}
