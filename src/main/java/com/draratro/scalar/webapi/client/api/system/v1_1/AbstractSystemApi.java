/*
 * Fixes the shared settings of the version 1.1 system calls: every subclass reports version "1.1"
 * and the System and System_v1_1 service classes, while the 10000 timeout is the one setting a
 * subclass may override.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;

abstract class AbstractSystemApi extends AbstractApi {
	public AbstractSystemApi(ScalarCore core) throws NoSuchServiceException {
		super(core);
	}

	@Override
	public final String version() {
		return "1.1";
	}

	@Override
	public int timeout() {
		return 10000;
	}

	@Override
	public final Class<?> serviceClass() {
		return com.draratro.scalar.webapi.client.api.system.System.class;
	}

	@Override
	public final Class<?> versionServiceClass() {
		return System_v1_1.class;
	}
}
