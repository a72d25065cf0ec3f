/*
 * Binds the TV ActionLog to a TvChooseAction with AdContent of TvsAdContentInfo, and reports the
 * CHOOSE action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.AdContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAdContentInfo;

/**Choose*/
public class TvsChooseAdContent extends ActionLog<TvChooseAction, AdContent<TvsAdContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CHOOSE.getValue();
	}
}
