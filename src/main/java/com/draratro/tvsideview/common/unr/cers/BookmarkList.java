/*
 * A list of bookmark entries whose helper methods hand straight to ArrayList add, get and size.
 */
package com.draratro.tvsideview.common.unr.cers;

import java.util.ArrayList;

public class BookmarkList extends ArrayList<BookmarkInfo> {
	private static final long serialVersionUID = 1L;


	public void addBookmarkInfo(BookmarkInfo info) {
		add(info);
	}

	/**
	 * Out-of-range indexes throw IndexOutOfBoundsException, as ArrayList.get does.
	 */
	public BookmarkInfo getBookmarkInfo(int index) {
		return get(index);
	}

	public int getBookmarkNum() {
		return size();
	}

}
