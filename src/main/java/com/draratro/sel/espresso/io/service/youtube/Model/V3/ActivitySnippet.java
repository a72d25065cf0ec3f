package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * Title and type (upload, like, favorite, ...) of an activity.
 */
public final class ActivitySnippet {
	private String title;
	private String type;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}
}
