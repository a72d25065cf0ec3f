package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * Identifies a resource by kind and, for videos, by video id.
 */
public final class ResourceId {
	private String kind;
	private String videoId;

	public String getKind() {
		return kind;
	}

	public String getVideoId() {
		return videoId;
	}
}
