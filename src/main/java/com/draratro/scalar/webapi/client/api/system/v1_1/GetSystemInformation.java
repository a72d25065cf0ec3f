/*
 * Requests system information through the getSystemInformation call of the 1.1 system service,
 * with no authentication and no request parameter. On a reply, SystemInfo.createSystemInfo parses
 * the whole result, and the SystemInfo it returns goes to the listener's onCompleted.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemInformation extends AbstractSystemApi {
	public GetSystemInformation(ScalarCore core) throws NoSuchServiceException {
		super(core);
	}

	protected String apiName() {
		return "getSystemInformation";
	}

	protected boolean useFirstArgAsRequestParam() {
		return false;
	}

	protected AuthLevel authLevel() {
		return AuthLevel.NONE;
	}

	public int invoke(GetSystemInformation$GetSystemInfoListener listener) {
		return super.invoke(listener);
	}

	protected void onSuccess(JSONObject result, BaseListener listener) {
		GetSystemInformation$GetSystemInfoListener.class.cast(listener);

		SystemInfo info;
		try {
			info = SystemInfo.createSystemInfo(result);
		} catch (JSONException e) {
			ScalarLogger.stackTrace(e);
			// This failure goes through the inherited onFailure with code 6 rather than straight
			// to the listener. The return keeps onCompleted from running with no info.
			this.onFailure(6, listener);
			return;
		}

		GetSystemInformation$GetSystemInfoListener.class.cast(listener).onCompleted(info);
	}
}
