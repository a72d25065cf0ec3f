package com.draratro.mexi.webapi.guide.v1_0.common.struct;

/**
 * Detail of APIs which are supported by a service.
 * See ServiceInfo.
 */
public class ApiInfo {
	
	/**
	 * (required) Name of the API.
	 *
	 */
	public String name;
	/**
	 * (required) 
	 *
	 * @see ApiAttribute
	 * 
	 * ApiType: <b>ApiAttribute (Array)</b> 
	 *
	 */
	public ApiAttribute[] versions;


}
