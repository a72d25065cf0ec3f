/*
 * Action log entry for a stop action, pairing a TvsStopAction with content of any type and
 * reporting the STOP id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsStopAction;

public class TvsStop extends ActionLog<TvsStopAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.STOP.getValue();
	}
}
