package com.draratro.mexi.webapi.guide.v1_0.common.struct;

/**
 * The information of a service.
 */
public class ServiceInfo {
	
	/**
	 * (required) The name of a service.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String service;
	/**
	 * (required) Supported protocols.
	 *
	 * ApiType: <b>string[] (Array)</b> 
	 *
	 */
	public String[] protocols;
	/**
	 * (required) Supported APIs of the service.
	 *
	 * ApiType: <b>ApiInfo (Array)</b> 
	 *
	 */
	public ApiInfo[] apis;
	/**
	 * Supported notifications.
	 *
	 * ApiType: <b>NotificationInfo (Array)</b> <i>@optional</i>
	 *
	 */
	public NotificationInfo[] notifications;


}
