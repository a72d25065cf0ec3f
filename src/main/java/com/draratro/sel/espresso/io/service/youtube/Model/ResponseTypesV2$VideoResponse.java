/*
 * Response for a single video, carried directly in its data field.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

import com.draratro.sel.espresso.io.service.youtube.Model.V2.Video;

public class ResponseTypesV2$VideoResponse {
	public Video data;
}
