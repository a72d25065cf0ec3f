package jp.draratro.scope.eng.exception;

/**
 * eScope Dictionary API Exception
 *
 */
public final class EScopeDicAPIException extends EScopeException {

	private static final long serialVersionUID = 1L;
	private String errMsg;

	/**
	 * Constructor
	 *
	 * @param errCode  Error Code
	 * @param errMsg Error Message
	 */
	public EScopeDicAPIException(int errCode, String errMsg) {
		super(errCode);
		this.errMsg = errMsg;
	}

	@Override
	public String getErrMsg() {
		// The message comes from the caller and may be null. getMessage then prints only the
		// bracketed code.
		return this.errMsg;
	}
}
