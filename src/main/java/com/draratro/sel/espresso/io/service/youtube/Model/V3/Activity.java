package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * One entry of an activities list: what the user did and the resource it concerns.
 */
public final class Activity {
	private ActivitySnippet snippet;
	private ActivityContentDetails contentDetails;

	public ActivitySnippet getSnippet() {
		return snippet;
	}

	public ActivityContentDetails getContentDetails() {
		return contentDetails;
	}
}
