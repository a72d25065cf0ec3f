/*
 * Declares the typed DradaTec2 call, which returns a result code and fills a one-slot response
 * array.
 */
package com.draratro.csx.enclave.client.dradatec2;

import com.draratro.csx.enclave.client.IClientApiNg;

public interface  IDradaTec2  extends  IClientApiNg{
	
	public int execApi(DradaTecServerRequest request, DradaTecServerResponse[] response);

}
