/*
 * Declares the Ng DradaTec call: a JSON request goes in, a result code comes out, and the JSON
 * reply comes back through a one-slot array.
 */
package com.draratro.csx.enclave.client.dradatec;

import com.draratro.csx.enclave.client.IClientApiNg;

import org.json.JSONObject;

public interface IDradaTecNg extends IClientApiNg {

    int execDradaTecAPI (String moduleName, String moduleVersion, JSONObject httpRequest, JSONObject[] httpResponse);

}
