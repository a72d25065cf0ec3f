/*
 * Identifier with a name, plus a process-wide base URI read from a system property and cached
 * statically.
 */
package com.draratro.csx.meta;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Item extends Identifier {

	public static final String BASE_URI_KEY = "baseUrikey";

	private static final String DEFAULT_BASE_URI = "https://localhost/v2/rest/";

	private static String baseUri;

	public static String getBaseUri() {
		if (baseUri == null) {
			// Cached after the first read, with one trailing slash removed from either the
			// property value or the default.
			baseUri = System.getProperty(BASE_URI_KEY, DEFAULT_BASE_URI).replaceFirst("/$", "");
		}
		return baseUri;
	}

	public static void setBaseUri(final String baseUri) {
		System.setProperty(BASE_URI_KEY, baseUri);
		// Clearing the cache makes the next getBaseUri re-read and re-trim the new property value.
		Item.baseUri = null;
	}

	private static final long serialVersionUID = -6038721038772978859L;
	public String name;

	@JsonIgnore
	public boolean autoRef = true;

	@JsonIgnore
	public String path = null;

	public void setRef(final String uri) {
	}

}
