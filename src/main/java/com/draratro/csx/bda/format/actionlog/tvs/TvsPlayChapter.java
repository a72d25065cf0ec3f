/*
 * Pairs the TV play action with chapter content that carries TVS chapter info, and reports the
 * PLAY action type id for that pairing.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.ChapterContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsChapterContentInfo;

public class TvsPlayChapter extends ActionLog<TvPlayAction, ChapterContent<TvsChapterContentInfo>> {
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.PLAY.getValue();
    }
}
