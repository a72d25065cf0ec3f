/*
 * Logs launching another application against a device: TvsLaunchOtherApplicationAction with
 * DeviceContent of TvsDeviceContentInfo. It is reported as LAUNCH_OTHER_APPLICATION, the id
 * TvsLaunchWebPage also returns.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsLaunchOtherApplicationAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

/**LaunchOtherApplication*/
public class TvsLaunchOtherApplicationDevice extends ActionLog<TvsLaunchOtherApplicationAction, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.LAUNCH_OTHER_APPLICATION.getValue();
	}
}
