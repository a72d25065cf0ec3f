/*
 * Ties a TV program tuning log to TvTuneAction and TvProgramContent of TvProgramContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvTuneAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

/**
 * TV 番組コンテンツチューニングログのデータ項目（「番組コンテンツに対するチューニングアクション」）
 */
public class TvTuneTvProgram extends ActionLog<TvTuneAction, TvProgramContent<TvProgramContentInfo>> {

    /**
     * Returns TUNE; no other log among these uses it.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.TUNE.getValue();
    }

}
