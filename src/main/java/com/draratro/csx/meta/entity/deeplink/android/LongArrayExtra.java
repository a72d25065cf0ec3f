/*
 * Intent extra holding a list of Long values under a key, with type code "ela".
 */
package com.draratro.csx.meta.entity.deeplink.android;

import java.util.List;

public class LongArrayExtra extends Extra {
	private static final long serialVersionUID = -1276168410408577815L;

	public List<Long> value;

	public LongArrayExtra() {
	}

	/**
	 * The list reference is stored as given, so caller changes show up here.
	 */
	public LongArrayExtra(String key, List<Long> value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "ela";
	}
}
