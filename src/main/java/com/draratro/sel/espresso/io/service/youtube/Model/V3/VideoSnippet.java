package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * Title and description of a video.
 */
public final class VideoSnippet {
	private String title;
	private String description;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
