/*
 * Callback marked CALLBACK at runtime; handleVersions receives the versions together in one String
 * array.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.annotation.ClassMeta;
import com.draratro.mexi.webapi.annotation.MethodMeta;

@ClassMeta(ClassMeta.ClassType.CALLBACK)
public interface VersionHandler extends Callbacks {
	@MethodMeta(MethodMeta.MethodType.CALLBACK)
	void handleVersions(String[] version);
}
