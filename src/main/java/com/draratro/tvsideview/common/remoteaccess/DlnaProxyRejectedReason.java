/*
 * Maps DLNA proxy rejection codes 1 to 3 to constants; getReason searches values() linearly and
 * throws UndefinedEnumException for any other code.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum DlnaProxyRejectedReason {
	UNKNOWN(1L), //
	NUM_CONNECTIONS_EXCEEDED_MAXIMUM(2L),//
	TIME_NOT_ADJUSTED(3L),//
	;

	final long val;

	private DlnaProxyRejectedReason(long value) {
		this.val = value;
	}

	public static DlnaProxyRejectedReason getReason(long code) throws UndefinedEnumException {
		for (DlnaProxyRejectedReason reason : values()) {
			if (reason.val == code)
				return reason;
		}
		throw new UndefinedEnumException(code + " is not defined");
	}

}
