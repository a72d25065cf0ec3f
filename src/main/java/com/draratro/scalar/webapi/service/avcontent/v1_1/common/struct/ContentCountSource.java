package com.draratro.scalar.webapi.service.avcontent.v1_1.common.struct;

public class ContentCountSource
{
	/**
	 * Only source is written as required; type and target are optional.
	 */
	public String source;
	public String type;
	public String target;

	public ContentCountSource()
	{
	}
}
