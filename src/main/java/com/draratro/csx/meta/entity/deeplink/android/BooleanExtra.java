/*
 * Intent extra carrying one Boolean under a key, tagged with the type code "ez" through getType.
 */
package com.draratro.csx.meta.entity.deeplink.android;

public class BooleanExtra extends Extra {
	private static final long serialVersionUID = 24564614415700821L;

	public Boolean value;

	public BooleanExtra() {
	}

	/**
	 * The value may be null, since no check is made.
	 */
	public BooleanExtra(String key, Boolean value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getType() {
		return "ez";
	}
}
