/*
 * Action log entry for watching media content: it pairs a TvWatchAction with TVS media content
 * info and reports the WATCH action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.MediaContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvWatchAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMediaContentInfo;

public class TvsWatchMediaContent extends ActionLog<TvWatchAction, MediaContent<TvsMediaContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.WATCH.getValue();
	}
}
