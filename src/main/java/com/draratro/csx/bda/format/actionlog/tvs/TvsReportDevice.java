/*
 * Action log entry reporting device state: it pairs a TvsReportAction with TVS device content and
 * returns REGISTER's sibling id, REPORT, shared with other report entries.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DeviceContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsReportAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsDeviceContentInfo;

public class TvsReportDevice extends ActionLog<TvsReportAction, DeviceContent<TvsDeviceContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.REPORT.getValue();
	}
}
