/*
 * Action log entry for a retrieve action, pairing a TvsRetrieveAction with content of any type and
 * reporting the RETRIEVE id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsRetrieveAction;

public class TvsRetrieve extends ActionLog<TvsRetrieveAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.RETRIEVE.getValue();
	}
}
