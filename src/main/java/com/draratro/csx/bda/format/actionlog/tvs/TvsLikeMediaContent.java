/*
 * A like log: TvsLikeCdnAction over MediaContent of TvsMediaContentInfo, reporting the LIKE_CDN
 * action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.MediaContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsLikeCdnAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMediaContentInfo;

/**Like*/
public class TvsLikeMediaContent extends ActionLog<TvsLikeCdnAction, MediaContent<TvsMediaContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.LIKE_CDN.getValue();
	}
}
