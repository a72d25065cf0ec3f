/*
 * Groups the two biv extra holders, either of which may be left null.
 */
package com.draratro.csx.meta.entity.deeplink.biv;

import com.draratro.csx.meta.Entity;

public class Extras extends Entity {
	private static final long serialVersionUID = 4446634443954396939L;

	public TvExtra coreTv;
	public BdpExtra bdp;
}
