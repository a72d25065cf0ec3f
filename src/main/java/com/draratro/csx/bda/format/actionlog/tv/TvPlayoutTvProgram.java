/*
 * Ties an external-device playout log for a TV program to TvPlayoutAction and TvProgramContent of
 * TvProgramContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayoutAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

/**
 * TV 番組コンテンツ外部機器再生ログのデータ項目
 */
public class TvPlayoutTvProgram
    extends ActionLog<TvPlayoutAction, TvProgramContent<TvProgramContentInfo>> {

    /**
     * Shares PLAYOUT with TvPlayoutServiceContent, so the id alone cannot tell the two apart.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.PLAYOUT.getValue();
    }

}
