/*
 * Action log entry for resuming, pairing a TvsResumeCdnAction with content of any type and
 * reporting the RESUME_CDN action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsResumeCdnAction;

public class TvsResume extends ActionLog<TvsResumeCdnAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.RESUME_CDN.getValue();
	}
}
