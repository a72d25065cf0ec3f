/*
 * Maps tags to builders so a recreated DialogView can find its builder; a builder with a tag
 * already present replaces the earlier one, and null builders are ignored.
 */
package com.draratro.ui;

import java.util.HashMap;
import java.util.Map;

final class DialogsBuilderCache {
	
	private Map<String, DialogView$Builder> mBuilders = new HashMap<String, DialogView$Builder>();

	void clear() {
		mBuilders.clear();
	}
	
	DialogView$Builder get(String key) {
		return mBuilders.get(key);
	}
	
	void put(DialogView$Builder builder) {
		if (builder != null) {
			mBuilders.put(builder.getTag(), builder);
		}
	}

	void remove(DialogView$Builder builder) {
		if (builder != null) {
			mBuilders.remove(builder.getTag());
		}
	}
	
}
