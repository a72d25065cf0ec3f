/*
 * Plays chapter content: TvPlayContentAction with ChapterContent of TvsChapterContentInfo. It
 * shares the PLAY_CONTENT id with the AxelSpringerContent play variant.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.ChapterContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayContentAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsChapterContentInfo;

/**
 * PlayContentChapter
 */
public class TvsPlayContentChapter extends ActionLog<TvPlayContentAction, ChapterContent<TvsChapterContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.PLAY_CONTENT.getValue();
	}
}
