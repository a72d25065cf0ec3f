package com.draratro.mexi.webapi.guide.v1_0.common.struct;

/**
 * Detail of notifications which are supported by a service.
 * See ServiceInfo.
 */
public class NotificationInfo {
	
	/**
	 * (required) Name of notifications.
	 *
	 * ApiType: <b>string</b> 
	 *
	 */
	public String name;
	/**
	 * (required) Supported versions of the notification.
	 *
	 * ApiType: <b>NotificationAttribute (Array)</b> 
	 *
	 */
	public NotificationAttribute[] versions;


}
