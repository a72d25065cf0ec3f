/*
 * Action log entry for terminate, pairing a TvsTerminateAction with Content<Object> rather than a
 * wildcard and reporting the TERMINATE id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsTerminateAction;

public class TvsTerminate extends ActionLog<TvsTerminateAction, Content<Object>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.TERMINATE.getValue();
	}
}
