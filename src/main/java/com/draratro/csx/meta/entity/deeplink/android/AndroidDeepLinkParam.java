/*
 * Android target made of a store URL and an Intent, typed "android"; clone also clones the Intent
 * so the copy gets its own Intent object.
 */
package com.draratro.csx.meta.entity.deeplink.android;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

public class AndroidDeepLinkParam extends DeepLinkParam {
	private static final long serialVersionUID = -4132495313727997571L;

	public String storeUrl;
	public Intent intent;

	public AndroidDeepLinkParam() {
		super("android");
	}

	@JsonIgnore
	@Override
	public AndroidDeepLinkParam clone() {

		AndroidDeepLinkParam cloned;
		// A null from the parent clone is passed straight through before any field of the copy is
		// touched.
		if ((cloned = (AndroidDeepLinkParam) super.clone()) == null) {
			return null;
		}

		if (intent != null) {
			cloned.intent = intent.clone();
		}

		return cloned;
	}
}
