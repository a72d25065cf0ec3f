/*
 * Action log entry for registering a device: it pairs a TvsRegisterAction with TVS device content
 * info and reports the REGISTER action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsRegisterAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

public class TvsRegisterDevice extends ActionLog<TvsRegisterAction, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.REGISTER.getValue();
	}
}
