/*
 * Top-level video feed response, whose one field holds the page block.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

public class ResponseTypesV2$VideoFeedResponse {
	public ResponseTypesV2$VideoFeedResponse$Gdata data;
}
