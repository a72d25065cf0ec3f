/*
 * Holds minimum and maximum version strings next to a nested deep-link parameter; nothing here
 * compares or validates the bounds.
 */
package com.draratro.csx.meta.entity.deeplink;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.Identifier;

public class Requirement extends Identifier {
	private static final long serialVersionUID = -7307572004247772068L;

	public String minVersion;
	public String maxVersion;
	/**
	 * The concrete class of the nested link is written as a name in a "domain" property so it can
	 * be read back polymorphically.
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
	public DeepLinkParam deepLink;
}
