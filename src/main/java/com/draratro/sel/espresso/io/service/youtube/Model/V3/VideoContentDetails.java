package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * The duration of a video (ISO 8601).
 */
public final class VideoContentDetails {
	private String duration;

	public String getDuration() {
		return duration;
	}
}
