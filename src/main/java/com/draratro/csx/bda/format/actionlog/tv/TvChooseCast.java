/*
 * Log type that pairs a TV choose action with cast content. getActionTypeId always returns the
 * code of ActionTypeId.CHOOSE, whatever data the instance holds.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.CastContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvCastContentInfo;

public class TvChooseCast extends ActionLog<TvChooseAction, CastContent<TvCastContentInfo>> {

  public TvChooseCast() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.CHOOSE.getValue();
  }

}
