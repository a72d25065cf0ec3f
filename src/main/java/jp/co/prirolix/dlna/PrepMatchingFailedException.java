package jp.co.prirolix.dlna;

/**
 * Thrown when no resource matches the requested profile.
 */
public class PrepMatchingFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public PrepMatchingFailedException() {
		super();
	}

	public PrepMatchingFailedException(String message) {
		super(message);
	}

	public PrepMatchingFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
