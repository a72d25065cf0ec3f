/*
 * Intent extra holding a list of Integer values under a key, with type code "eia".
 */
package com.draratro.csx.meta.entity.deeplink.android;

import java.util.List;

public class IntArrayExtra extends Extra {
	private static final long serialVersionUID = 974292154480848761L;

	public List<Integer> value;

	public IntArrayExtra() {
	}

	/**
	 * The list reference is stored as given, so later changes by the caller show up here.
	 */
	public IntArrayExtra(String key, List<Integer> value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "eia";
	}
}
