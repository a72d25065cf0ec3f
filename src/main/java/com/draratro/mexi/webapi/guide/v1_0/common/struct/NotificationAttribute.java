package com.draratro.mexi.webapi.guide.v1_0.common.struct;

/**
 * Detail of notifications which are supported by a service.
 * See ServiceInfo.
 */
public class NotificationAttribute {
	
	/**
	 * (required) Version of the notification.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String version;
	/**
	 * (optional) Necessary auth level.
	 *
	 * Type: <b>string</b> <i>@optional</i> <i>@default none</i>
	 *
	 */
	public String authLevel;


}
