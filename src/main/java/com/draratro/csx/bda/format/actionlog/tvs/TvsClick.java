/*
 * A click log with TvsClickAction and untyped Content<?> elements, reporting the CLICK action type
 * id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsClickAction;

/**Click*/
public class TvsClick extends ActionLog<TvsClickAction, Content<?>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CLICK.getValue();
	}
}
