/*
 * Version 1.1 entry of the system service, built from a core, a bearer key and a request listener.
 * It reports "1.1", its runtime class and that class's package name.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class System_v1_1 extends AbstractVersionService {
	public System_v1_1(ScalarCore core, String bearerKey, RequestListener listener) {
		super(core, bearerKey, listener);
	}

	protected String getVersion() {
		return "1.1";
	}

	protected Class<?> getMyClass() {
		return this.getClass();
	}

	protected String getApiPackageName() {
		return this.getClass().getPackage().getName();
	}
}
