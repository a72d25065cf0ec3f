/*
 * Action log entry reporting media content with an untyped action. It shares the REPORT id with
 * the other report entries here.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.MediaContent;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMediaContentInfo;

public class TvsReportMediaContent extends ActionLog<Object, MediaContent<TvsMediaContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.REPORT.getValue();
	}
}
