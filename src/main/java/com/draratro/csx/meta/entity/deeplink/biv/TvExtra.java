/*
 * Holds launch settings and one nested attribute pair for the biv extras.
 */
package com.draratro.csx.meta.entity.deeplink.biv;

import com.draratro.csx.meta.Entity;

public class TvExtra extends Entity {
	private static final long serialVersionUID = -3992413111763918022L;

	/**
	 * One app name and value pair; the attrMap field holds a single instance of it.
	 */
	public static class Attr extends Entity {
		private static final long serialVersionUID = 4988421205740451379L;

		public String appName;
		public String value;
	}

	public String launchMode;
	public String launchBy;
	public Attr attrMap;
}
