/*
 * Update modes with numeric codes 0 and 1. getMode searches values() and throws
 * UndefinedEnumException for any other code, for example 2.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum UpdateMode {
	/**
	 * 全件追加更新
	 */
	ADDITIONAL(0),

	/**
	 * 全件更新
	 */
	REFRESH(1);

	final long val;

	UpdateMode(long val) {
		this.val = val;
	}

	public static UpdateMode[] getAll() {
		return new UpdateMode[]{
				ADDITIONAL,
				REFRESH
		};
	}

	public static UpdateMode getMode(long val) throws UndefinedEnumException {
		for (UpdateMode updateMode : values()) {
			if (updateMode.val == val) {
				return updateMode;
			}
		}
		throw new UndefinedEnumException(val + " is not defined");
	}
}
