/*
 * Action log entry for a voice agent CDN search with an untyped action. It carries TVS voice agent
 * CDN content and reports the SEARCH id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.VoiceAgentCdnContent;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsVoiceAgentCdnContentInfo;

public class TvsSearchVoiceAgentCdn extends ActionLog<Object, VoiceAgentCdnContent<TvsVoiceAgentCdnContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.SEARCH.getValue();
	}
}
