package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.annotation.ClassMeta;

/**
 * Parameters of a notification request.
 */
@ClassMeta(ClassMeta.ClassType.DATA)
public class NotificationRequest {
	/**
	 * Defaults to false; converters use this value when the key is absent.
	 */
	public boolean enabled;
}
