/*
 * Action log entry reporting voice agent CDN content with an untyped action. It shares the REPORT
 * id with the other report entries here.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.VoiceAgentCdnContent;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsVoiceAgentCdnContentInfo;

public class TvsReportVoiceAgentCdn extends ActionLog<Object, VoiceAgentCdnContent<TvsVoiceAgentCdnContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.REPORT.getValue();
	}
}
