package com.draratro.sel.espresso.io.service.youtube.Model.V3;

/**
 * One result of a search list.
 */
public final class SearchResult {
	private ResourceId id;

	public ResourceId getId() {
		return id;
	}
}
