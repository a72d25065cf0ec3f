/*
 * Uses the same action type and LAUNCH_OTHER_APPLICATION id as TvsLaunchOtherApplicationDevice,
 * but its content is WebPageContent of TvsWebPageContentInfo. Only the content tells the two
 * apart.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.WebPageContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsLaunchOtherApplicationAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsWebPageContentInfo;

/**LaunchOtherApplication*/
public class TvsLaunchWebPage extends ActionLog<TvsLaunchOtherApplicationAction, WebPageContent<TvsWebPageContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.LAUNCH_OTHER_APPLICATION.getValue();
	}
}
