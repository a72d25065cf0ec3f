/*
 * A page of V3 videos; add appends another page's items so several pages can be read as one.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

import com.draratro.sel.espresso.io.service.youtube.Model.V3.Video;

import java.util.ArrayList;
import java.util.List;

public class ResponseTypesV3$VideosListResponse extends ResponseTypesV3$ResponseV3 {

	public List<Video> items;

	/**
	 * Skips a null or empty response. Only items are merged, not paging fields.
	 */
	public void add( ResponseTypesV3$VideosListResponse r )
	{
		if( r!=null && r.items!=null && !r.items.isEmpty() ) {
			if( items==null ) {
				items = new ArrayList<Video>();
			}
			items.addAll( r.items );
		}
	}
}
