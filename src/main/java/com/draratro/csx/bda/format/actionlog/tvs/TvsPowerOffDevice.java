/*
 * Action log entry for powering off a device. It has no typed action payload, carries TVS device
 * content and reports POWER_OFF.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

public class TvsPowerOffDevice extends ActionLog<Object, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.POWER_OFF.getValue();
	}
}
