/*
 * Ties an external-device playout log for service content to TvPlayoutAction and DradaTecContent
 * of TvDradaTecContentInfo.
 */
package com.draratro.csx.bda.format.actionlog.tv;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.DradaTecContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayoutAction;
import com.draratro.csx.bda.format.actionlog.tv.content.TvDradaTecContentInfo;

/**
 * TVサービスコンテンツ外部機器再生ログのデータ項目
 */
public class TvPlayoutServiceContent
    extends ActionLog<TvPlayoutAction, DradaTecContent<TvDradaTecContentInfo>> {

    /**
     * TvPlayoutTvProgram also returns PLAYOUT, so only the content type differs between the two.
     */
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.PLAYOUT.getValue();
    }

}
