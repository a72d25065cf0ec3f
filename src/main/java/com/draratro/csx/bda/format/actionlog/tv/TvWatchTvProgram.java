/*
 * Ties a TV program watch log to TvWatchAction and TvProgramContent of TvProgramContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvWatchAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

/**
 * TV 番組コンテンツ視聴ログのデータ項目（「番組コンテンツに対する視聴アクション」）
 */
public class TvWatchTvProgram extends ActionLog<TvWatchAction, TvProgramContent<TvProgramContentInfo>> {

    /**
     * Returns WATCH, which is distinct from the PLAY id that TvPlayTvProgram reports for the same
     * content type.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.WATCH.getValue();
    }

}
