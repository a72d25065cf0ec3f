/*
 * Pairs TvPlayContentAction with AxelSpringerContent of TvsAxelSpringerContentInfo and reports
 * PLAY_CONTENT. TvsPlayContentChapter returns the same id and differs only in content type.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.AxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayContentAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAxelSpringerContentInfo;

/**
 * PlayContentAxelSpringerContent
 */
public class TvsPlayContentAxelSpringerContent extends ActionLog<TvPlayContentAction, AxelSpringerContent<TvsAxelSpringerContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.PLAY_CONTENT.getValue();
	}
}
