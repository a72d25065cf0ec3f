/*
 * Placeholder Content that ContentFactory.getContent returns when no registered entry matches. It
 * reports the handler id "unknown", is not EPG related and never old, and each operation does
 * nothing and returns 0 or null.
 */
package com.draratro.sel.espresso.io.contentFactory;

import android.content.Context;

import java.io.IOException;

public class UnknownContent extends Content {

	@Override
	public boolean isEpgRelated() {
		return false;
	}

	@Override
	public Content createContent() {
		return null;
	}

	@Override
	public String getContentHandlerId() {
		return "unknown";
	}

	@Override
	public int getData(Context context, DownloadObserver downloadObserver,
			boolean progressive) throws IOException {
		return 0;
	}

	@Override
	public boolean isContentDataOld(Context context) {
		return false;
	}

	@Override
	public int publishTrendsTable(Context context) {
		return 0;
	}

}
