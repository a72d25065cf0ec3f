/*
 * Records a configure action on a setting: TvsConfigureAction with SettingContent of
 * TvsSettingContentInfo, reported under the CONFIGURE action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.SettingContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsConfigureAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsSettingContentInfo;

/**Configure*/
public class TvsConfigureSetting extends ActionLog<TvsConfigureAction, SettingContent<TvsSettingContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.CONFIGURE.getValue();
	}
}
