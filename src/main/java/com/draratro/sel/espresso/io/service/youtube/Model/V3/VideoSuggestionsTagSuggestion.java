/*
 * Holds one suggested tag together with a list of category restriction strings; each setter
 * returns the same instance so calls can be chained.
 */
package com.draratro.sel.espresso.io.service.youtube.Model.V3;

import java.util.List;

public final class VideoSuggestionsTagSuggestion {
	
	private List<String> categoryRestricts;
	private String tag;

	public List<String> getCategoryRestricts() {
		return categoryRestricts;
	}
	public VideoSuggestionsTagSuggestion setCategoryRestricts(List<String> categoryRestricts) {
		this.categoryRestricts = categoryRestricts;
		return this;
	}

	public String getTag() {
		return tag;
	}
	public VideoSuggestionsTagSuggestion setTag(String tag) {
		this.tag = tag;
		return this;
	}

}
