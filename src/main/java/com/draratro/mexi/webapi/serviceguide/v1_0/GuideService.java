/*
 * Service interface marked STANDARD_API; its only operation, getServiceProtocols, takes a
 * ProtocolsHandler, which receives every ServiceProtocol in one array.
 */
package com.draratro.mexi.webapi.serviceguide.v1_0;

import com.draratro.mexi.webapi.Service;
import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;

@ClassMeta(ClassMeta.ClassType.STANDARD_API)
public interface GuideService extends Service {
	@MethodMeta(MethodMeta.MethodType.API)
	int getServiceProtocols(ProtocolsHandler callback);
}
