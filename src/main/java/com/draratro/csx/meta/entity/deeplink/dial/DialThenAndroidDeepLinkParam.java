/*
 * Dial parameters plus an Android target, typed "dial-then-android" through DialParam's
 * one-argument constructor.
 */
package com.draratro.csx.meta.entity.deeplink.dial;

import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;

public class DialThenAndroidDeepLinkParam extends DialParam {
	private static final long serialVersionUID = -8648298711111938506L;

	public AndroidDeepLinkParam android;

	public DialThenAndroidDeepLinkParam() {
		super("dial-then-android");
	}
}
