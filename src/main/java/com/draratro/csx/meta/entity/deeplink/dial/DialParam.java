/*
 * Carries a name and payload; the no-argument form types it "dial", and the other form lets
 * subclasses set their own type.
 */
package com.draratro.csx.meta.entity.deeplink.dial;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

public class DialParam extends DeepLinkParam {
	private static final long serialVersionUID = -6208460282807210504L;

	public String name;
	public String payload;

	public DialParam() {
		super("dial");
	}

	public DialParam(String type) {
		super(type);
	}
}
