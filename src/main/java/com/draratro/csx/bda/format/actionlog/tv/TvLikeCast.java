/*
 * Log type that pairs a TV like action with cast content. getActionTypeId always returns the code
 * of ActionTypeId.LIKE, whatever data the instance holds.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.CastContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLikeAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvCastContentInfo;

public class TvLikeCast extends ActionLog<TvLikeAction, CastContent<TvCastContentInfo>> {

  public TvLikeCast() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.LIKE.getValue();
  }

}
