package jp.co.prirolix.dlna;

/**
 * Thrown when no resource of a content has a format this device can play or store.
 */
public class UnsupportedMediaFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedMediaFormatException() {
		super();
	}

	public UnsupportedMediaFormatException(String message) {
		super(message);
	}

	public UnsupportedMediaFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
