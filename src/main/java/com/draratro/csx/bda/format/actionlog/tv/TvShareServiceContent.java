package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DradaTecContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvShareAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvDradaTecContentInfo;

/**
 * Tvサービスコンテンツ共有ログのデータ項目
 */
public class TvShareServiceContent
    extends ActionLog<TvShareAction, DradaTecContent<TvDradaTecContentInfo>> {

    /**
     * The SHARE id is shared with TvShareCast and TvShareProgram; the DradaTecContent type
     * distinguishes this log.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SHARE.getValue();
    }

}
