/*
 * Action log entry for viewing a screen, pairing a TvsViewAction with content of any type and
 * reporting VIEW_SCREEN.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsViewAction;

public class TvsViewScreen extends ActionLog<TvsViewAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.VIEW_SCREEN.getValue();
	}
}
