/*
 * Logs a device connection with DeviceContent of TvsDeviceContentInfo and the CONNECT id. The
 * action type is plain Object, so any action value type-checks.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

/**ConnectDevice*/
public class TvsConnectDevice extends ActionLog<Object, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CONNECT.getValue();
	}
}
