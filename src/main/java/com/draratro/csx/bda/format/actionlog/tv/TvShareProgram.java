/*
 * Ties a share log for a TV program to TvShareAction and TvProgramContent of TvProgramContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvShareAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

/**
 * Tvシェアログのデータ項目（「番組コンテンツに対するシェアアクション」）
 */
public class TvShareProgram extends ActionLog<TvShareAction, TvProgramContent<TvProgramContentInfo>> {

    /**
     * Returns the same SHARE id as TvShareCast, so only the content type separates them.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.SHARE.getValue();
    }

}
