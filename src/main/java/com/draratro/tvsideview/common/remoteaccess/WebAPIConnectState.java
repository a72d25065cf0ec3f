/*
 * Connection states with numeric codes. The codes jump from 5 to 10, so getType(6) throws
 * UndefinedEnumException. val is private, so getType is the only way to map a code.
 */
package com.draratro.tvsideview.common.remoteaccess;

/**
 * 機器間通信の接続状態
 */
public enum WebAPIConnectState {

	SETUP(0),
	CONNECTED(1),
	DISCONNECTED(2),
	RESETUP(3),
	TERMINATING(4),
	ERROR(5),
	NOT_CONNECTED(10);

	private final long val;

	WebAPIConnectState(long val) {
		this.val = val;
	}

	public static WebAPIConnectState[] getAll() {
		return new WebAPIConnectState[] {
			SETUP,
			CONNECTED,
			DISCONNECTED,
			RESETUP,
			TERMINATING,
			ERROR,
			NOT_CONNECTED
		};
	}

	public static WebAPIConnectState getType(long val) throws UndefinedEnumException {
		for (WebAPIConnectState state : values()) {
			if (state.val == val) {
				return state;
			}
		}
		throw new UndefinedEnumException(val + " is not defined");
	}
}
