/*
 * Links a video: TvLinkAction with the same TvsVideoContent used by TvsChooseVideo, but reporting
 * the LINK id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLinkAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsVideoContent;

/**LinkVideo*/
public class TvsLinkVideo extends ActionLog<TvLinkAction, TvsVideoContent> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.LINK.getValue();
	}

}
