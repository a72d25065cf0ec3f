/*
 * Ties a share log for cast content to TvShareAction and CastContent of TvCastContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.CastContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvShareAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvCastContentInfo;

/**
 * Tvシェアログのデータ項目（「キャストコンテンツに対するシェアアクション」）
 */
public class TvShareCast extends ActionLog<TvShareAction, CastContent<TvCastContentInfo>> {

    /**
     * TvShareProgram and TvShareServiceContent also return SHARE.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SHARE.getValue();
    }

}
