/*
 * Mutable holder through which the recommendation callback hands converted items to the waiting
 * thread.
 */
package com.draratro.sel.espresso.io.contentFactory.dux;

import com.draratro.sel.espresso.io.Processor;

import java.util.List;

class YouMightLikeResult
{
	final YouMightLikeContent content;
	List<Processor.tempTrendsItem> mRecTVPrograms;
		
	YouMightLikeResult(YouMightLikeContent content)
	{
		this.content = content;
		mRecTVPrograms = null;	
	}
}
