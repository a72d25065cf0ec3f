/*
 * Intent extra holding a single Float under a key, tagged "ef".
 */
package com.draratro.csx.meta.entity.deeplink.android;

public class FloatExtra extends Extra {
	private static final long serialVersionUID = -3821741310306326437L;

	public Float value;

	public FloatExtra() {
	}

	/**
	 * Both key and value are stored without any null check.
	 */
	public FloatExtra(String key, Float value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "ef";
	}
}
