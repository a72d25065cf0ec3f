package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DradaTecContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvLinkAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvDradaTecContentInfo;

/**
 * Pairs a link action with DradaTecContent, and always reports the LINK code, 0x0019.
 */
public class TvLinkDradaTecContent
    extends ActionLog<TvLinkAction, DradaTecContent<TvDradaTecContentInfo>> {

  public TvLinkDradaTecContent() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.LINK.getValue();
  }

}
