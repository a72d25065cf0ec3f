package com.draratro.mexi.webapi.guide.v1_0;

import com.draratro.mexi.webapi.Callbacks;
import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceProtocol;

/**
 * Callback of getServiceProtocols of the guide service: each service and its protocols.
 */
@ClassMeta(ClassMeta.ClassType.CALLBACK)
public interface ProtocolsHandler extends Callbacks {
	@MethodMeta(MethodMeta.MethodType.CALLBACK)
	void returnCb(ServiceProtocol[] info);
}
