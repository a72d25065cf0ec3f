/*
 * Unchecked exception for a transfer mode that is not supported, offering the usual three
 * constructor forms.
 */
package jp.co.prirolix.dlna.dn;

public class UnsupportedTransferModeException extends
		UnsupportedOperationException {
	private static final long serialVersionUID = -5735376732318266880L;

	public UnsupportedTransferModeException() {
	}

	public UnsupportedTransferModeException(String s) {
		super(s);
	}

	public UnsupportedTransferModeException(String s, Throwable throwable) {
		super(s, throwable);
	}
}
