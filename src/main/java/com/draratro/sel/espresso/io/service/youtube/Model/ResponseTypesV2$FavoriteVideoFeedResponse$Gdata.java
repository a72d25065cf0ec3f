/*
 * Page block of a favorites feed: feed id, paging counters, and this page's entries.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

import java.util.List;

public class ResponseTypesV2$FavoriteVideoFeedResponse$Gdata {
	public String id;
	public int startIndex;
	public int itemsPerPage;
	public int totalItems;
	public List<ResponseTypesV2$FavoriteVideoFeedResponse$FavoriteVideo> items;
}
