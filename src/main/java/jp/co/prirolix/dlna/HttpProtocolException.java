package jp.co.prirolix.dlna;

/**
 * Thrown when an HTTP exchange with a media server breaks the protocol.
 */
public class HttpProtocolException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpProtocolException() {
		super();
	}

	public HttpProtocolException(String message) {
		super(message);
	}

	public HttpProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
