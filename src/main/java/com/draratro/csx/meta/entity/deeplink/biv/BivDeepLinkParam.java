/*
 * Parameter kind typed "biv" holding a URL, version, UI bundle, nested extras and several ID
 * strings; it keeps DeepLinkParam's clone unchanged.
 */
package com.draratro.csx.meta.entity.deeplink.biv;

import com.draratro.csx.meta.entity.deeplink.DeepLinkParam;

public class BivDeepLinkParam extends DeepLinkParam {
	private static final long serialVersionUID = 4724667650190128887L;

	public String url;
	public String version;
	public String uiBundle;
	public Extras extras;

	public String assetId;
	public String serviceId;
	public String serviceType;
	public String categoryId;
	public String optionId;

	public BivDeepLinkParam() {
		super("biv");
	}

}
