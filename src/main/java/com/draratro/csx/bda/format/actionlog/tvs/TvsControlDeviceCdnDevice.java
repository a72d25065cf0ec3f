/*
 * Uses the same device content as TvsControlDevice, but with TvsControlDeviceCdnAction as the
 * action type and CONTROL_DEVICE_CDN instead of CONTROL as the reported id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsControlDeviceCdnAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

/**ControlDeviceCdnDevice*/
public class TvsControlDeviceCdnDevice extends ActionLog<TvsControlDeviceCdnAction, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CONTROL_DEVICE_CDN.getValue();
	}
}
