/*
 * Log type that pairs a TV choose action with TV program content. getActionTypeId always returns
 * the code of ActionTypeId.CHOOSE, whatever data the instance holds.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

public class TvChooseTvProgram extends ActionLog<TvChooseAction, TvProgramContent<TvProgramContentInfo>> {

  public TvChooseTvProgram() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.CHOOSE.getValue();
  }

}
