/*
 * Pairs the TV playout action with chapter content that carries TVS chapter info, and reports the
 * PLAYOUT action type id for that pairing.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.ChapterContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayoutAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsChapterContentInfo;

public class TvsPlayoutChapter extends
        ActionLog<TvPlayoutAction, ChapterContent<TvsChapterContentInfo>> {
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.PLAYOUT.getValue();
    }
}
