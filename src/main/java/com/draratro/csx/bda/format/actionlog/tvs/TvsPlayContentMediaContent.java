/*
 * Action log entry for playing media content: it pairs a TvPlayContentAction with TVS media
 * content info and reports the PLAY_CONTENT action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.MediaContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayContentAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMediaContentInfo;

public class TvsPlayContentMediaContent extends ActionLog<TvPlayContentAction, MediaContent<TvsMediaContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.PLAY_CONTENT.getValue();
	}
}
