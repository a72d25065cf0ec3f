/*
 * An event notification log pairing TvsNotifyAction with EventContent of TvsEventContentInfo,
 * reporting the NOTIFY action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.EventContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsNotifyAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsEventContentInfo;

/**
 * Notify
 */
public class TvsNotifyEvent extends ActionLog<TvsNotifyAction, EventContent<TvsEventContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.NOTIFY.getValue();
	}
}
