/*
 * Pairs a choose action with AxelSpringerContent of TvsAxelSpringerContentInfo in the TV
 * ActionLog.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.AxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAxelSpringerContentInfo;

/**Choose*/
public class TvsChooseAxelSpringerContent extends ActionLog<TvChooseAction, AxelSpringerContent<TvsAxelSpringerContentInfo>> {

	/**
	 * Same CHOOSE id as the ad, video and web page variants; only the content type differs.
	 */
	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CHOOSE.getValue();
	}
}
