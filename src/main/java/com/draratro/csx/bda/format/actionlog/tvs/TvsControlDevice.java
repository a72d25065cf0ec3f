/*
 * Pairs TvsControlAction with DeviceContent of TvsDeviceContentInfo under the CONTROL id.
 * TvsControlDeviceCdnDevice uses the same content with a different action and id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsControlAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

/**ControlDevice*/
public class TvsControlDevice extends ActionLog<TvsControlAction, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CONTROL.getValue();
	}
}
