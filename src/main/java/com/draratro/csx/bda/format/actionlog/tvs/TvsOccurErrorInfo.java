/*
 * Logs that an error occurred: TvsOccurAction with ErrorInfoContent of TvsErrorInfoContentInfo,
 * reported under the OCCUR action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.ErrorInfoContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsOccurAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsErrorInfoContentInfo;

/**Occur*/
public class TvsOccurErrorInfo extends ActionLog<TvsOccurAction,ErrorInfoContent<TvsErrorInfoContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.OCCUR.getValue();
	}
}
