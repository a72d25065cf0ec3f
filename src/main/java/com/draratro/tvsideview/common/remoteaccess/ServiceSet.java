/*
 * Service sets identified by their wire strings. fromString matches exactly and is case-sensitive.
 * Any other input, null included, throws UndefinedEnumException.
 */
package com.draratro.tvsideview.common.remoteaccess;

public enum ServiceSet {
	ALL("ALL"),

	/**
	 * DLF
	 */
	DLF("DLF");

	final String val;

	ServiceSet(String val) {
		this.val = val;
	}

	public static ServiceSet[] getAll() {
		return new ServiceSet[]{
				ALL,
				DLF
		};
	}

	public static ServiceSet fromString(String val) throws UndefinedEnumException {
		for (ServiceSet ts : values()) {
			if (ts.val.equals(val)) {
				return ts;
			}
		}
		throw new UndefinedEnumException(val + " is not defined");
	}
}
