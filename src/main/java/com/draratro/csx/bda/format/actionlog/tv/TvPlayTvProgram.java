/*
 * Ties a TV program play log to TvPlayAction as its action and TvProgramContent of
 * TvProgramContentInfo as its content.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

/**
 * TV 番組再生ログのデータ項目（「番組コンテンツに対する再生アクション」）
 */
public class TvPlayTvProgram extends ActionLog<TvPlayAction, TvProgramContent<TvProgramContentInfo>> {

    /**
     * Returns the PLAY id, which no other log among these returns.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.PLAY.getValue();
    }

}
