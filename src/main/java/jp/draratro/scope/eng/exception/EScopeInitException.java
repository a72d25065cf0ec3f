/*
 * Exception for initialization failures that maps the codes listed in a table, between -10 and
 * -35, to fixed text; the table is built once in the static block. Only the base class stores the
 * code, and getErrMsg looks it up with getErrCode, so -30 makes getMessage return "[-30]
 * dictionaries open error."
 */
package jp.draratro.scope.eng.exception;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * eScope API Initialize Exception
 *
 */
public final class EScopeInitException extends EScopeException {

	private static final long serialVersionUID = 1L;
	private static final Map<Integer, String> errMapping;

	static {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(-10, "general error.");
		map.put(-20, "parameter check error.");
		map.put(-21, "parameter diff check error.");
		map.put(-22, "eslim parameter setting error.");
		map.put(-30, "dictionaries open error.");
		map.put(-31, "eslim dictionaries open error.");
		map.put(-32, "chunk user dictionary open error.");
		map.put(-33, "chunk rule dictionary open error.");
		map.put(-34, "sfeature dictionary open error.");
		map.put(-35, "sfeature user dictionary open error.");
		errMapping = Collections.unmodifiableMap(map);
	}

	/**
	 * Constructor
	 *
	 * @param errCode Error Code
	 */
	public EScopeInitException(int errCode) {
		super(errCode);
	}

	/**
	 * Get Error Message
	 *
	 * @return Error Message
	 */
	@Override
	public String getErrMsg() {
		// Codes not in the table give null, which getMessage shows as empty text.
		return errMapping.get(this.getErrCode());
	}

}
