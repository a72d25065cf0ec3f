/*
 * Action log entry for suspend with an untyped action and any content, reporting the SUSPEND id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;

public class TvsSuspend extends ActionLog<Object, Content<?>> {

 @Override
 public Integer getActionTypeId() {
        return ActionTypeId.SUSPEND.getValue();
	}
}
