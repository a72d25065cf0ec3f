package com.draratro.tvsideview.common.remoteaccess;

class UnexpectedResponseException extends Exception {
	private static final long serialVersionUID = 107130916176442047L;
	public static final String TAG = "UnexpectedResponseException";

	private boolean mIsExpireInfoNone = false; 
	/**
	 * RPC メソッドを呼び出した結果として得られたレスポンスが期待と異なる場合に使用されます。
	 * 
	 * In your debug buildings during development, please check if responses are legible.
	 * 
	 * @param message
	 * @see UnexpectedResponseException
	 */
	public UnexpectedResponseException(String message) {
		super(message);

		// With DEBUG set, this constructor throws IllegalResponseException, so no instance is
		// created. The two-argument constructor skips this check.
		if (RemoteAccessUtils.DEBUG) {
			throw new IllegalResponseException(message);
		}
	}
	
	public UnexpectedResponseException(String message, boolean info) {
		super(message);
		mIsExpireInfoNone = info;
	}

	public boolean isExpireInfoNone() {
		return mIsExpireInfoNone;
	}
}
