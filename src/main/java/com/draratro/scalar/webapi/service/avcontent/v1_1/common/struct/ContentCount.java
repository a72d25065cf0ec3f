package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

public class ContentCount
{
	/**
	 * Boxed Integer, so a freshly constructed ContentCount holds null here.
	 */
	public Integer count;

	public ContentCount()
	{
	}
}
