package com.draratro.mexi.webapi.guide.v1_0;

import com.draratro.mexi.webapi.Callbacks;
import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;
import com.draratro.mexi.webapi.guide.v1_0.common.struct.ServiceInfo;

/**
 * Callback of getSupportedApiInfo of the guide service: the APIs and notifications of each
 * service asked for.
 */
@ClassMeta(ClassMeta.ClassType.CALLBACK)
public interface ApiInfoHandler extends Callbacks {
	@MethodMeta(MethodMeta.MethodType.CALLBACK)
	void handleApiInfo(ServiceInfo[] info);
}
