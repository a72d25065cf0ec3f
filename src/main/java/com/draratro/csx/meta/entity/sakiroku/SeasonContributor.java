/*
 * Season-specific contributor type that adds nothing to ContentContributor apart from its own
 * serialization id.
 */
package com.draratro.csx.meta.entity.sakiroku;

import com.draratro.csx.meta.entity.ContentContributor;

public class SeasonContributor extends ContentContributor {

	private static final long serialVersionUID = -4199668653601688166L;

}
