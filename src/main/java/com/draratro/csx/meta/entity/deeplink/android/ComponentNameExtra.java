/*
 * String-valued extra that only changes the type code to "ecn"; key and value storage come from
 * StringExtra.
 */
package com.draratro.csx.meta.entity.deeplink.android;

public class ComponentNameExtra extends StringExtra {
	private static final long serialVersionUID = 6503095838782625779L;

	public ComponentNameExtra() {
	}

	public ComponentNameExtra(String key, String value) {
		super(key, value);
	}

	@Override
	public String getType() {
		return "ecn";
	}
}
