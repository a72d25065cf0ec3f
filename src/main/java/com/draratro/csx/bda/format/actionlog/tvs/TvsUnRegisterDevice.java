/*
 * Action log entry for unregistering a device. It has no typed action payload, carries TVS device
 * content and reports UNREGISTER.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

public class TvsUnRegisterDevice extends ActionLog<Object, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.UNREGISTER.getValue();
	}
}
