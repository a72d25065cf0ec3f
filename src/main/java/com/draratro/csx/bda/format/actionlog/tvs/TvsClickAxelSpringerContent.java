/*
 * Narrows the click log to AxelSpringerContent of TvsAxelSpringerContentInfo while keeping
 * TvsClickAction. It reports CLICK, the same id as TvsClick, which accepts any Content.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.AxelSpringerContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsClickAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAxelSpringerContentInfo;

/**
 * Click
 */
public class TvsClickAxelSpringerContent extends ActionLog<TvsClickAction, AxelSpringerContent<TvsAxelSpringerContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CLICK.getValue();
	}
}
