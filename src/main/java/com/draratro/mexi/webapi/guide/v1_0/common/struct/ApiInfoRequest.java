package com.draratro.mexi.webapi.guide.v1_0.common.struct;

/**
 * Request for API information of services.
 */
public class ApiInfoRequest {
	
	/**
	 * (optional) Services to query.
	 *
	 * ApiType: <b>string[] (Array)</b> <i>@optional</i>
	 *
	 */
	public String[] services;


}
