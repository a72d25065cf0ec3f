/*
 * A page of V3 search results; add merges later pages into this one's item list.
 */
package com.draratro.sel.espresso.io.service.youtube.Model;

import com.draratro.sel.espresso.io.service.youtube.Model.V3.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ResponseTypesV3$SearchListResponse extends ResponseTypesV3$ResponseV3 {

	public List<SearchResult> items;

	/**
	 * Ignores a null or empty response and creates the list on first use. Paging fields are left
	 * unchanged.
	 */
	public void add( ResponseTypesV3$SearchListResponse r )
	{
		if( r!=null && r.items!=null && !r.items.isEmpty() ) {
			if( items==null ) {
				items = new ArrayList<SearchResult>();
			}
			items.addAll( r.items );
		}
	}
}
