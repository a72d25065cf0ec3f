package com.draratro.csx.enclave.client.dradatec;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONObject;

/**
 *            Interface class for Meta Front.
 *         This class abstracts DradaTec API of C++ enclave.
 */
public interface IDradaTec extends IClientApi {
	/**
	 * <p>Requests Meta-Front API.</p>
	 *
	 * @param  moduleName module name
	 * @param  moduleVersion module version
	 * @param  httpRequest DradaTec Http Request object
	 * @param  httpResponse  DradaTec Http Response object
	 * 
	 * @return          result code
	 */
  int execDradaTecAPI(String moduleName, String moduleVersion, JSONObject httpRequest, JSONObject[] httpResponse);
}
