/*
 * Typed "dial-deeplink", it wraps a nested deep link together with two version requirements, one
 * for the app and one for the system.
 */
package com.draratro.csx.meta.entity.deeplink.dial;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.Requirement;

public class DialDeepLinkParam extends DeepLinkParam {
	private static final long serialVersionUID = -9026932724347310231L;

	public Requirement appRequirement;
	public Requirement systemRequirement;
	/**
	 * As in Requirement, the nested link's class is written as a "domain" name so it can be read
	 * back polymorphically.
	 */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "domain")
	public DeepLinkParam deepLink;

	public DialDeepLinkParam() {
		super("dial-deeplink");
	}
}
