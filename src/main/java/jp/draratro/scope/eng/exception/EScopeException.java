package jp.draratro.scope.eng.exception;

/**
 * eScope API Exception
 *
 */
public abstract class EScopeException extends Exception {

	private static final long serialVersionUID = 1L;
	private int errCode;

	/**
	 * Constructor
	 *
	 * @param errCode Error Code
	 */
	public EScopeException(int errCode) {
		super();
		this.errCode = errCode;
	}

	/**
	 * Get Error Code
	 *
	 * @return Error Code
	 */
	public int getErrCode() {
		return this.errCode;
	}

	/**
	 * Get Message
	 *
	 * @return Message
	 */
	@Override
	public String getMessage() {
		// The result has the form "[code] message", for example "[-30] dictionaries open error.".
		// A null message gives "[-30] " with nothing after the space.
		return String.format("[%1$d] %2$s", errCode, getErrMsg() == null?"":getErrMsg());
	}

	/**
	 * Get Error Message
	 *
	 * @return Error Message
	 */
	public abstract String getErrMsg();
}
