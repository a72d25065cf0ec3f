package jp.co.prirolix.dlna;

/**
 * Thrown when protected content would be received over an access point without encryption.
 */
public class UnprotectedAccesspointException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnprotectedAccesspointException() {
		super();
	}

	public UnprotectedAccesspointException(String message) {
		super(message);
	}

	public UnprotectedAccesspointException(String message, Throwable cause) {
		super(message, cause);
	}
}
