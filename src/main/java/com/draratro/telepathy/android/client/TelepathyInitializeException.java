package com.draratro.telepathy.android.client;

/** Exception for an error during initialization */
public class TelepathyInitializeException extends TelepathyNativeException {

	private static final long serialVersionUID = -6260579665086809100L;

	/**
	 * constructor with error code
	 * @param errorCode TpError value
	 */
	public TelepathyInitializeException(int errorCode) {
		super(errorCode);
	}
}
