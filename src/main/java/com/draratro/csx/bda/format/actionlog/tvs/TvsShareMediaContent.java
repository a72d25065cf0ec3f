/*
 * Action log entry for sharing media content: it pairs a TvShareAction with TVS media content info
 * and reports the SHARE action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.MediaContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvShareAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMediaContentInfo;

public class TvsShareMediaContent extends ActionLog<TvShareAction, MediaContent<TvsMediaContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SHARE.getValue();
	}
}
