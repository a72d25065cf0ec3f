/*
 * Intent extra holding one String under a key with type code "es"; subclasses reuse this storage
 * and change only the code.
 */
package com.draratro.csx.meta.entity.deeplink.android;

public class StringExtra extends Extra {
	private static final long serialVersionUID = 8359874113482505337L;

	public String value;

	public StringExtra() {
	}

	public StringExtra(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "es";
	}
}
