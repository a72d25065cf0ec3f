/*
 * Log type that pairs a TV display action with TV program content. getActionTypeId always returns
 * the code of ActionTypeId.WATCH2, even though the class and action are named for display.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvDisplayAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

public class TvDisplayTvProgram
    extends ActionLog<TvDisplayAction, TvProgramContent<TvProgramContentInfo>> {

  public TvDisplayTvProgram() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.WATCH2.getValue();
  }

}
