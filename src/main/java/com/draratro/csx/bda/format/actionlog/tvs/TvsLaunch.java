/*
 * A launch log with TvsLaunchAction. Its content elements are Content<Object>, and it reports the
 * LAUNCH id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsLaunchAction;

/**Launch*/
public class TvsLaunch extends ActionLog<TvsLaunchAction, Content<Object>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.LAUNCH.getValue();
	}
}
