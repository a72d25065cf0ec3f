/*
 * Intent extra holding a single Integer under a key, tagged "ei".
 */
package com.draratro.csx.meta.entity.deeplink.android;

public class IntExtra extends Extra {
	private static final long serialVersionUID = 4656403690764191323L;

	public Integer value;

	public IntExtra() {
	}

	/**
	 * Both key and value are stored without any null check.
	 */
	public IntExtra(String key, Integer value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "ei";
	}
}
