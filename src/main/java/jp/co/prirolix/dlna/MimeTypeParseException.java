package jp.co.prirolix.dlna;

/**
 * Thrown when a MIME type string cannot be parsed.
 */
public class MimeTypeParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public MimeTypeParseException() {
		super();
	}

	public MimeTypeParseException(String message) {
		super(message);
	}

	public MimeTypeParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
