/*
 * Dial parameters plus an iOS target, typed "dial-then-ios"; name and payload come from DialParam.
 */
package com.draratro.csx.meta.entity.deeplink.dial;

import com.draratro.csx.meta.entity.deeplink.ios.IosDeepLinkParam;

public class DialThenIosDeepLinkParam extends DialParam {
	private static final long serialVersionUID = -7170042966452511737L;

	public IosDeepLinkParam ios;

	public DialThenIosDeepLinkParam() {
		super("dial-then-ios");
	}
}
