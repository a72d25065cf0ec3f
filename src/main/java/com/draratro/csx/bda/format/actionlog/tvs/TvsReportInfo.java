/*
 * Action log entry reporting info content with a TvsReportAction. It returns the same REPORT id as
 * the other report entries, so the content type tells them apart.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.ReportInfoContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsReportAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsReportInfoContentInfo;

public class TvsReportInfo extends ActionLog<TvsReportAction, ReportInfoContent<TvsReportInfoContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.REPORT.getValue();
	}

}
