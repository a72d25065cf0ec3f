/*
 * An ad impression log: TvsImpressAction over AdContent of TvsAdContentInfo, the same content type
 * TvsChooseAdContent uses, reported as IMPRESS_AD.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.AdContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsImpressAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsAdContentInfo;

/**ImpressAd*/
public class TvsImpressAd extends ActionLog<TvsImpressAction,AdContent<TvsAdContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.IMPRESS_AD.getValue();
	}
}
