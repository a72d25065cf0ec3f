/*
 * Intent extra holding a list of Float values under a key, with type code "efa".
 */
package com.draratro.csx.meta.entity.deeplink.android;

import java.util.List;

public class FloatArrayExtra extends Extra {
	private static final long serialVersionUID = 8307480556009066460L;

	public List<Float> value;

	public FloatArrayExtra() {
	}

	/**
	 * The list reference is stored as given, so later changes by the caller show up here.
	 */
	public FloatArrayExtra(String key, List<Float> value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "efa";
	}
}
