package com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct;

public class ContentListSource
{
	public String source;
	/**
	 * stIdx and cnt are boxed; fromJson gives them fallbacks 0 and 50.
	 */
	public Integer stIdx;
	public Integer cnt;
	public String type;
	public String target;

	public ContentListSource()
	{
	}
}
