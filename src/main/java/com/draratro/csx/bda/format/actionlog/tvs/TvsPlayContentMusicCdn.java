/*
 * Action log entry for playing music CDN content: it pairs a TvPlayContentAction with TVS music
 * CDN content info and reports the PLAY_CONTENT action type id.
 */
package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.content.MusicCdnContent;
import com.draratro.csx.bda.format.actionlog.tv.action.TvPlayContentAction;
import com.draratro.csx.bda.format.actionlog.tvs.content.TvsMusicCdnContentInfo;

public class TvsPlayContentMusicCdn extends ActionLog<TvPlayContentAction, MusicCdnContent<TvsMusicCdnContentInfo>> {

	@Override
	public Integer getActionTypeId() {
		return ActionTypeId.PLAY_CONTENT.getValue();
	}
}
