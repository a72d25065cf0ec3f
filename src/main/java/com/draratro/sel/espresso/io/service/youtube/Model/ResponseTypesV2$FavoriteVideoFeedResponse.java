/*
 * Top-level favorites feed response, whose one field holds the page block.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

public class ResponseTypesV2$FavoriteVideoFeedResponse {
	public ResponseTypesV2$FavoriteVideoFeedResponse$Gdata data;
}
