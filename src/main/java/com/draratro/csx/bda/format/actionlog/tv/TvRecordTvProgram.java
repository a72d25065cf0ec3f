/*
 * Ties a TV program recording log to TvRecordAction, whose reservation fields come from
 * TvReserveActionBase, and to TvProgramContent of TvProgramContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvRecordAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

/**
 * TV 番組コンテンツ録画ログのデータ項目（「番組コンテンツ録画アクション」）
 */
public class TvRecordTvProgram extends ActionLog<TvRecordAction, TvProgramContent<TvProgramContentInfo>> {

    /**
     * Returns RECORD, which is unique to this log among these.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.RECORD.getValue();
    }

}
