/*
 * Records choosing a video: a TvChooseAction over TvsVideoContent elements, reported under the
 * shared CHOOSE action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsVideoContent;

/**ChooseVideo*/
public class TvsChooseVideo extends ActionLog<TvChooseAction, TvsVideoContent> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CHOOSE.getValue();
	}
}
