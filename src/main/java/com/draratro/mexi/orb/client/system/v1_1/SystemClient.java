/*
 * Requests system information from the remote WebAPI and delivers it to a callback.
 * getSystemInformation sends the method name "getSystemInformation" with an empty parameter array
 * and version "1.1" through the inherited call, and supplies an anonymous CallbackProxy that
 * checks the reply. A reply holding exactly one element is turned into a SystemInformation by
 * toSystemInformation and passed to returnCb. Malformed replies are reported through handleStatus
 * with ILLEGAL_RESPONSE instead.
 */
package com.draratro.mexi.orb.client.system.v1_1;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_1.GetSystemInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SystemInformation;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Client of the WebAPI
 */
public class SystemClient extends OrbClient
		implements com.draratro.scalar.webapi.interfaces.client.tvsideview.system.v1_1.System {

	private static final String CLIENT_VERSION = "1.1";
	private static final String CLIENT_NAME =
			"com.draratro.scalar.webapi.interfaces.client.tvsideview.system.System";
	/**
	 * Never modified in this class; its fields are passed as the default argument to each
	 * JsonUtil.getString call in toSystemInformation.
	 */
	private static final SystemInformation DEF_SYSTEMINFORMATION = new SystemInformation();

	public SystemClient(URI uri, OrbSharedInfo sharedInfo, int requestId) {
		super(uri, sharedInfo, requestId);
	}

	public SystemClient(URI uri, OrbSharedInfo sharedInfo, int requestId,
			Protocol protocol) {
		super(uri, sharedInfo, requestId, protocol);
	}

	public final String getClientVersion() {
		return CLIENT_VERSION;
	}

	public final String getClientName() {
		return CLIENT_NAME;
	}

	/**
	 * Returns null for a null object rather than throwing; otherwise it builds a new instance from
	 * fourteen string keys, one by one.
	 */
	static SystemInformation toSystemInformation(JSONObject jo) {
		if (jo == null) {
			return null;
		}
		SystemInformation full = new SystemInformation();
		full.product = JsonUtil.getString(jo, "product", DEF_SYSTEMINFORMATION.product);
		full.region = JsonUtil.getString(jo, "region", DEF_SYSTEMINFORMATION.region);
		full.language = JsonUtil.getString(jo, "language", DEF_SYSTEMINFORMATION.language);
		full.model = JsonUtil.getString(jo, "model", DEF_SYSTEMINFORMATION.model);
		full.serial = JsonUtil.getString(jo, "serial", DEF_SYSTEMINFORMATION.serial);
		full.macAddr = JsonUtil.getString(jo, "macAddr", DEF_SYSTEMINFORMATION.macAddr);
		full.name = JsonUtil.getString(jo, "name", DEF_SYSTEMINFORMATION.name);
		full.generation = JsonUtil.getString(jo, "generation", DEF_SYSTEMINFORMATION.generation);
		full.area = JsonUtil.getString(jo, "area", DEF_SYSTEMINFORMATION.area);
		full.cid = JsonUtil.getString(jo, "cid", DEF_SYSTEMINFORMATION.cid);
		full.helpUrl = JsonUtil.getString(jo, "helpUrl", DEF_SYSTEMINFORMATION.helpUrl);
		full.deviceID = JsonUtil.getString(jo, "deviceID", DEF_SYSTEMINFORMATION.deviceID);
		full.version = JsonUtil.getString(jo, "version", DEF_SYSTEMINFORMATION.version);
		full.duid = JsonUtil.getString(jo, "duid", DEF_SYSTEMINFORMATION.duid);
		return full;
	}

	//----------------------------------------
	// getSystemInformation
	//----------------------------------------

	public int getSystemInformation(GetSystemInformationCallback callback) {
		// A null callback is rejected before any request is made, returning ILLEGAL_ARGUMENT's int
		// code.
		if (callback == null) {
			return Status.ILLEGAL_ARGUMENT.toInt();
		}

		// The callback is passed both directly and wrapped in a CallbackProxy whose handleResult
		// checks the reply; the returned status is converted to int for the caller.
		return call("getSystemInformation", new JSONArray(), CLIENT_VERSION, callback,
			new CallbackProxy(callback) {
				@Override
				public void handleResult(JSONArray jsonArray) {
					// The reply must hold exactly one element; for example, an empty array or one
					// with two elements both go to handleStatus instead of returnCb.
					if (jsonArray == null || jsonArray.length() != 1) {
						callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),"Invalid length or null");
					} else {
						// A JsonArgumentException from reading element 0 is reported as
						// ILLEGAL_RESPONSE, carrying the exception's message.
						try {
							callback.returnCb(toSystemInformation(JsonUtil.getObject(jsonArray, 0)));
						} catch (JsonArgumentException e) {
							callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),e.getMessage());
						}
					}
				}
			}).toInt();
	}
}
