package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DradaTecContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLikeAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvDradaTecContentInfo;

/**
 * The service content here is DradaTecContent, and the class always reports the LIKE code,
 * 0x0022.
 */
public class TvLikeServiceContent
    extends ActionLog<TvLikeAction, DradaTecContent<TvDradaTecContentInfo>> {

  public TvLikeServiceContent() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.LIKE.getValue();
  }

}
