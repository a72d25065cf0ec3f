/*
 * Log type that pairs a TV choose action with DradaTecContent. getActionTypeId always returns the
 * code of ActionTypeId.CHOOSE, whatever data the instance holds.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DradaTecContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvDradaTecContentInfo;

public class TvChooseDradaTecContent
    extends ActionLog<TvChooseAction, DradaTecContent<TvDradaTecContentInfo>> {

  public TvChooseDradaTecContent() {}

  @Override
  public Integer getActionTypeId() {
    return ActionTypeId.CHOOSE.getValue();
  }

}
