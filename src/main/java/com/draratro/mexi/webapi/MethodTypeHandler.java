/*
 * Callback marked CALLBACK at runtime, extending the deprecated ContinuousCallbacks; each
 * handleMethodType call receives a version, allow and deny arrays, and a hash.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;

@ClassMeta(ClassMeta.ClassType.CALLBACK)
public interface MethodTypeHandler extends ContinuousCallbacks {
	@MethodMeta(MethodMeta.MethodType.CALLBACK)
	void handleMethodType(String version, String[] allow,
			String[] deny, String hash);
}
