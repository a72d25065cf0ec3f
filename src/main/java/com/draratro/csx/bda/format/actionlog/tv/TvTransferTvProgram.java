/*
 * Ties a TV program transfer log to TvTransferAction and TvProgramContent of TvProgramContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.TvProgramContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvTransferAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvProgramContentInfo;

/**
 * TV 番組コンテンツ転送ログのデータ項目（「番組コンテンツ転送アクション」）
 */
public class TvTransferTvProgram extends ActionLog<TvTransferAction, TvProgramContent<TvProgramContentInfo>> {

    /**
     * Returns TRANSFER, which is unique among these logs.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.TRANSFER.getValue();
    }

}
