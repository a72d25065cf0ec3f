/*
 * Plain holder for a boot type and a parameter string, stored without checks.
 */
package com.draratro.csx.meta.entity.deeplink.biv;

import com.draratro.csx.meta.Entity;

public class BdpExtra extends Entity {
	private static final long serialVersionUID = -1557328875066862546L;

	public String bootType;
	public String param;
}
