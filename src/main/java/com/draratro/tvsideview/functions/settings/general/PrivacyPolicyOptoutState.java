/*
 * Three-state opt-out setting whose toString gives the display words "On", "Off" or "Undefined"
 * for its three constants.
 */
package com.draratro.tvsideview.functions.settings.general;

public enum PrivacyPolicyOptoutState {
	ON,
	OFF,
	UNDEFINED;

	@Override
	public String toString() {
		String ans;
		switch (this) {
		case ON:
			ans = "On";
			break;
		case OFF:
			ans = "Off";
			break;
		case UNDEFINED:
			ans = "Undefined";
			break;
		default:
			throw new IllegalArgumentException();
		}
		return ans;
	}
}
