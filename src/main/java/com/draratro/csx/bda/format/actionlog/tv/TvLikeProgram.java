/*
 * Log type that pairs a TV like action with TV program content. getActionTypeId always returns the
 * code of ActionTypeId.LIKE, whatever data the instance holds.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLikeAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

public class TvLikeProgram extends ActionLog<TvLikeAction, TvProgramContent<TvProgramContentInfo>> {

  public TvLikeProgram() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.LIKE.getValue();
  }

}
