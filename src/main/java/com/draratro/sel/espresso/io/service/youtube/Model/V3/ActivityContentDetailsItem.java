package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * One part of the activity details: the resource, the uploaded video id, or the social type.
 */
public final class ActivityContentDetailsItem {
	private ResourceId resourceId;
	private String videoId;
	private String type;

	public ResourceId getResourceId() {
		return resourceId;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getType() {
		return type;
	}
}
