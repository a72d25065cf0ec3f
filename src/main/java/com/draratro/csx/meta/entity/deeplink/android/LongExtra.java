/*
 * Intent extra holding a single Long under a key, tagged "el".
 */
package com.draratro.csx.meta.entity.deeplink.android;

public class LongExtra extends Extra {
	private static final long serialVersionUID = 3417391280833008248L;

	public Long value;

	public LongExtra() {
	}

	/**
	 * Both key and value are stored without any null check.
	 */
	public LongExtra(String key, Long value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "el";
	}
}
