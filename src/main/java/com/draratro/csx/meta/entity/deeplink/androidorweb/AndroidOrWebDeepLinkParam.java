/*
 * Pairs an Android target with a web target under type "android-or-web"; clone copies the parent
 * fields first, then clones each target that is not null.
 */
package com.draratro.csx.meta.entity.deeplink.androidorweb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.android.AndroidDeepLinkParam;
import com.draratro.csx.meta.entity.deeplink.web.WebDeepLinkParam;

public class AndroidOrWebDeepLinkParam extends DeepLinkParam {
	private static final long serialVersionUID = -4713365634973422441L;

	public AndroidDeepLinkParam android;
	public WebDeepLinkParam web;

	public AndroidOrWebDeepLinkParam() {
		super("android-or-web");
	}

	@JsonIgnore
	@Override
	public AndroidOrWebDeepLinkParam clone() {

		AndroidOrWebDeepLinkParam cloned;
		// Stop at once when the parent clone refuses, so neither target is touched.
		if ((cloned = (AndroidOrWebDeepLinkParam) super.clone()) == null) {
			return null;
		}

		if (android != null) {
			cloned.android = android.clone();
		}

		// A missing target stays null in the copy, while a present one gets its own clone rather
		// than the shared object.
		if (web != null) {
			cloned.web = (WebDeepLinkParam) web.clone();
		}

		return cloned;
	}
}
