/*
 * Wraps a native DradaTec2 object. It turns typed server requests into JSON text for the JNI call,
 * then turns the JSON reply and the separate raw body bytes back into a DradaTecServerResponse.
 * The typed execApi checks and serializes the request, passes it to the JSON overload, and fills
 * response[0] only when a reply object came back.
 */
package com.draratro.csx.enclave.client.dradatec2;

import org.json.JSONException;
import org.json.JSONObject;

public class DradaTec2 implements IDradaTec2 {
	protected boolean swigCMemOwn;
	private long swigCPtr;
	
	@Override
	public int execApi(DradaTecServerRequest request, DradaTecServerResponse[] response) {
		// error code for invalid parameters
		if (request == null) {
			return 201392389;
		}
		if (response == null) {
			return 201392389;
		}
		JSONObject jsonRequest = null;
		try {
			jsonRequest = request.exportToJsonObject();
		} catch (JSONException e) {
			return 201392389;
		}
		JSONObject[] jsonResponse = new JSONObject[1];
		// The body does not travel inside the JSON; the native call puts the raw bytes into this
		// one-slot array.
		byte[][] responseBody = new byte[1][];
		int result = execApi(jsonRequest, jsonResponse, responseBody);
		// If no reply that parses came back, response[0] stays as the caller set it, but the
		// native result code is still returned.
		if (jsonResponse[0] != null) {
			response[0] = new DradaTecServerResponse();
			response[0].importFromJsonObjectExceptData(jsonResponse[0]);
			if (responseBody[0] != null) {
				response[0].mData = responseBody[0];
			}
		}
		return result;
	}
	
	public int execApi(JSONObject httpRequest, JSONObject[] httpResponse, byte[][] response) {
		String request = (httpRequest != null) ? httpRequest.toString() : null;
		String[] responses = new String[1];
		try {
			return IDradaTec2ModuleJNI.DradaTec2_execApi__SWIG_1(this.swigCPtr, this, request, responses, response);
		} finally {
			if (responses[0] != null) {
				try {
					httpResponse[0] = new JSONObject(responses[0]);
				} catch (JSONException e) {
					httpResponse[0] = null;
				}
			}
		}
	}

	public DradaTec2(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(DradaTec2 obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				IDradaTec2ModuleJNI.delete_DradaTec2(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	@Override
	public void finalize() {
		delete();
	}

}
