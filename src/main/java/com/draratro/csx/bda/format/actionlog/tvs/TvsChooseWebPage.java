/*
 * Pairs a TvChooseAction with WebPageContent of TvsWebPageContentInfo. Its action type id is
 * CHOOSE, shared with the other choose variants.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.WebPageContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsWebPageContentInfo;

/**Choose*/
public class TvsChooseWebPage extends ActionLog<TvChooseAction, WebPageContent<TvsWebPageContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CHOOSE.getValue();
	}
}
