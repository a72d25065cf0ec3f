package jp.co.prirolix.dlna;

/**
 * Thrown when an HTTP request to a media server times out.
 */
public class HttpTimeoutException extends HttpProtocolException {

	private static final long serialVersionUID = 1L;

	public HttpTimeoutException() {
		super();
	}

	public HttpTimeoutException(String message) {
		super(message);
	}

	public HttpTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
