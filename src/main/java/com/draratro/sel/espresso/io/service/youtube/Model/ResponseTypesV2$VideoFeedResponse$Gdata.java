/*
 * Page block of a plain video feed: feed id, start index, page size, total count, and videos.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

import com.draratro.sel.espresso.io.service.youtube.Model.V2.Video;

import java.util.List;

public class ResponseTypesV2$VideoFeedResponse$Gdata {
	public String id;
	public int startIndex;
	public int itemsPerPage;
	public int totalItems;
	public List<Video> items;
}
