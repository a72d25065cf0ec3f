/*
 * Callback extending the deprecated ContinuousCallbacks; each handleProtocols call carries one
 * service name with its protocol array, so it may run once per service.
 */
package com.draratro.mexi.webapi.serviceguide.v1_0;

import com.draratro.mexi.webapi.ContinuousCallbacks;
import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;

@ClassMeta(ClassMeta.ClassType.CALLBACK)
public interface ProtocolHandler extends ContinuousCallbacks {
	@MethodMeta(MethodMeta.MethodType.CALLBACK)
	void handleProtocols(String service, String[] protocol);
}
