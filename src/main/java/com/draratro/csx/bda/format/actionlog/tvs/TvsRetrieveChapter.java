/*
 * Pairs the TVS-specific retrieve action with chapter content that carries TVS chapter info, and
 * reports the RETRIEVE action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.ChapterContent;
import com.draratro.csx.bda.format.actionlog.tvs.action.TvsRetrieveAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsChapterContentInfo;

public class TvsRetrieveChapter extends
        ActionLog<TvsRetrieveAction, ChapterContent<TvsChapterContentInfo>> {
    @Override
    public Integer getActionTypeId() {
        return ActionTypeId.RETRIEVE.getValue();
    }
}
