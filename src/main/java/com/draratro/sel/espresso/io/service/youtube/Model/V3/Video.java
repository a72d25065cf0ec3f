/*
 * Getters return the parts as stored; no code here sets them, so a part missing from the parsed
 * data is null.
 */
package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * A video of a videos list.
 */
public final class Video {
	private String id;
	private VideoSnippet snippet;
	private VideoContentDetails contentDetails;
	private VideoStatistics statistics;

	public String getId() {
		return id;
	}

	public VideoSnippet getSnippet() {
		return snippet;
	}

	public VideoContentDetails getContentDetails() {
		return contentDetails;
	}

	public VideoStatistics getStatistics() {
		return statistics;
	}
}
