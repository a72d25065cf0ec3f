/*
 * Exception for termination failures, such as saving or closing dictionaries, that maps negative
 * codes to fixed text. The table is filled once when the class loads and is made unmodifiable.
 * Only the base class stores the code, and getErrMsg looks it up with getErrCode, so -112 makes
 * getMessage return "[-112] chunk user dictionary save error."
 */
package jp.draratro.scope.eng.exception;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * eScope API Terminate Exception
 *
 */
public final class EScopeTerminateException extends EScopeException {

	private static final long serialVersionUID = 1L;
	private static final Map<Integer, String> errMapping;

	static {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(-100, "general error.");
		map.put(-110, "user dictionary save error.");
		map.put(-111, "word user dictionary save error.");
		map.put(-112, "chunk user dictionary save error.");
		map.put(-113, "sfeature user dictionary save error.");
		map.put(-120, "terminate error.");
		map.put(-121, "eslim dictionaries terminate error.");
		map.put(-122, "chunk user dictionary terminate error.");
		map.put(-123, "chunk rule dictionary teminate error.");
		map.put(-124, "sfeature dictionary terminate error.");
		map.put(-125, "sfeature user dictionary terminate error.");
		map.put(-140, "memory error.");
		errMapping = Collections.unmodifiableMap(map);
	}

	/**
	 * Constructor
	 *
	 * @param errCode Error Code
	 */
	public EScopeTerminateException(int errCode) {
		super(errCode);
	}

	/**
	 * Get Error Message
	 *
	 * @return Error Message
	 */
	@Override
	public String getErrMsg() {
		// An unlisted code such as -130 returns null, which getMessage shows as empty text.
		return errMapping.get(this.getErrCode());
	}
}
