/*
 * Set of social services that its constructor fills with exactly CSX, FACEBOOK and TWITTER; later
 * adds or removes can still change it.
 */
package com.draratro.tvsideview.common.csx.calutil.ugraph.part.intention;

import com.draratro.tvsideview.common.csx.calutil.ugraph.part.defs.SocialService;

import java.util.HashSet;

final class FavRoot$1 extends HashSet<SocialService> {

	private static final long serialVersionUID = 1L;

	FavRoot$1() {
		add(SocialService.CSX);
		add(SocialService.FACEBOOK);
		add(SocialService.TWITTER);
	}

}
