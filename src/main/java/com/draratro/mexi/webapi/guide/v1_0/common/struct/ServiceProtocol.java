package com.draratro.mexi.webapi.guide.v1_0.common.struct;

/**
 * ServiceProtocol
 */
public class ServiceProtocol {
	
	/**
	 * (required) Relative url of service.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String serviceName;
	/**
	 * (required) Available protocols for the service.
	 *
	 * ApiType: <b>string[] (Array)</b> 
	 *
	 */
	public String[] protocols;


}
