/*
 * Maps disconnection codes 1 and 2 to constants; getReason searches values() linearly and throws
 * UndefinedEnumException for any other code.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum DisconnectionReason {
	FORMAL(1L), //
	UNFORTUNATELY(2L),//
	;

	final long val;

	private DisconnectionReason(long value) {
		this.val = value;
	}

	public static DisconnectionReason getReason(long code) throws UndefinedEnumException {
		for (DisconnectionReason reason : values()) {
			if (reason.val == code)
				return reason;
		}
		throw new UndefinedEnumException(code + " is not defined");
	}

}
