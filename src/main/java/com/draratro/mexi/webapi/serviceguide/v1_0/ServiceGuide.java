/*
 * Offers the same getServiceProtocols operation as GuideService, also marked STANDARD_API, but
 * takes the continuous ProtocolHandler, which receives protocols service by service.
 */
package com.draratro.mexi.webapi.serviceguide.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;

@ClassMeta(ClassMeta.ClassType.STANDARD_API)
public interface ServiceGuide extends Service {
	/**
	 * Get Available Service
	 * @param callback	{@link ProtocolHandler}
	 */
	@MethodMeta(MethodMeta.MethodType.API)
	int getServiceProtocols(ProtocolHandler callback);
}
