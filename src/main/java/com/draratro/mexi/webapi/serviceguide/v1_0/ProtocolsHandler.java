/*
 * Counterpart to ProtocolHandler that delivers every ServiceProtocol in a single returnCb array
 * rather than in one call per service; GuideService.getServiceProtocols takes it.
 */
package com.draratro.mexi.webapi.serviceguide.v1_0;

import com.draratro.mexi.webapi.Callbacks;
import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;
import com.draratro.mexi.webapi.serviceguide.v1_0.common.struct.ServiceProtocol;

/**
 * Callbacks for service discovery APIs
 */
@ClassMeta(ClassMeta.ClassType.CALLBACK)
public interface ProtocolsHandler extends Callbacks {
	@MethodMeta(MethodMeta.MethodType.CALLBACK)
	void returnCb(ServiceProtocol[] info);
}
