/*
 * Pairs a TvsChooseFromCSSAction with content left open as Content<?>, and reports the
 * CHOOSE_FROM_CSS action type id rather than CHOOSE.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsChooseFromCSSAction;

/**ChooseFromCSS*/
public class TvsChooseItemFromCSS extends ActionLog<TvsChooseFromCSSAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CHOOSE_FROM_CSS.getValue();
	}
}
