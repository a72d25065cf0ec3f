package com.draratro.tvsideview.common.remoteaccess;

/**
 * Its constructor goes through UnexpectedResponseException. With RemoteAccessUtils.DEBUG set, that
 * throws IllegalResponseException instead.
 */
public class UndefinedEnumException extends UnexpectedResponseException {

	public static final String TAG = "UndefinedEnumException";
	private static final long serialVersionUID = -1014316607724085345L;

	/**
	 * RPC メソッドを呼び出した結果として得られたレスポンスが期待と異なる場合に使用されます。
	 * 
	 * In your debug buildings during development, please check if responses are legible.
	 * 
	 * @param message
	 * @see UnexpectedResponseException
	 */
	public UndefinedEnumException(String message) {
		super(message);
	}
}
