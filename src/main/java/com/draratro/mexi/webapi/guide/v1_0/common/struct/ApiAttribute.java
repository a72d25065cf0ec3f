package com.draratro.mexi.webapi.guide.v1_0.common.struct;

/**
 * Detail of APIs which are supported by a service.
 * See ServiceInfo.
 */
public class ApiAttribute {
	
	/**
	 * (required) Version of APIs.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String version;
	/**
	 * (optional) Supported protocols. 
	 *
	 * ApiType: <b>string[] (Array)</b> 
	 *
	 */
	public String[] protocols;
	/**
	 * (optional) Necessary auth level.
	 *
	 * Type: <b>string</b> <i>@optional</i> <i>@default none</i>
	 *
	 */
	public String authLevel;


}
