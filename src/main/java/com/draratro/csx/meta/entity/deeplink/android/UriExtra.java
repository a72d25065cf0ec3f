/*
 * String-valued extra whose only change from StringExtra is the type code "eu".
 */
package com.draratro.csx.meta.entity.deeplink.android;

public class UriExtra extends StringExtra {
	private static final long serialVersionUID = -374120175052837780L;

	public UriExtra() {
	}

	public UriExtra(String key, String value) {
		super(key, value);
	}

	@Override
	public String getType() {
		return "eu";
	}
}
