package jp.co.prirolix.dlna;

/**
 * Thrown when a media server answers an HTTP request with an error status; the status code is
 * the error code.
 */
public class HttpResponseException extends HttpProtocolException {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	public HttpResponseException(int errorCode) {
		super("HTTP response " + errorCode);
		mErrorCode = errorCode;
	}

	public HttpResponseException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
