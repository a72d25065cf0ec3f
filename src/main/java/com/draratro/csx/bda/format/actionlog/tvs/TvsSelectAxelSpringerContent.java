/*
 * Action log entry for a select action, pairing a TvsSelectAction with content of any type and
 * reporting the SELECT id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsSelectAction;

public class TvsSelectAxelSpringerContent extends ActionLog<TvsSelectAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SELECT.getValue();
	}
}
