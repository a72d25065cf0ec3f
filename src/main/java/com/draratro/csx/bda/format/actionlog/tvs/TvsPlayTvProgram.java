/*
 * Action log entry for playing a TV program: it pairs a TvPlayAction with content of any type and
 * reports the PLAY id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayAction;

public class TvsPlayTvProgram extends ActionLog<TvPlayAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.PLAY.getValue();
	}
}
