/*
 * Callback marked CALLBACK at runtime that receives all its MethodType entries at once, in a
 * single returnCb array.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.orb.client.common.MethodType;
import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;

@ClassMeta(ClassMeta.ClassType.CALLBACK)
public interface MethodTypesHandler extends Callbacks {
	@MethodMeta(MethodMeta.MethodType.CALLBACK)
	void returnCb(MethodType[] info);
}
