/*
 * Base for the deep-link parameter kinds; the subclasses here pass their own fixed type string to
 * the one-argument constructor.
 */
package com.draratro.csx.meta.entity.deeplink;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.Identifier;

public class DeepLinkParam extends Identifier implements Cloneable {
	private static final long serialVersionUID = -2392997362904999338L;

	public String type;

	public DeepLinkParam() {
	}

	public DeepLinkParam(String type) {
		this.type = type;
	}

	@JsonIgnore
	@Override
	public DeepLinkParam clone() {
		try {
			return (DeepLinkParam) super.clone();

		} catch (CloneNotSupportedException e) {
			// Callers get null instead of an exception when the parent refuses to clone, and the
			// subclass clones check for it.
			return null;
		}
	}
}
