/*
 * Requests the current time through the getCurrentTime call of the 1.1 system service, with no
 * authentication and no request parameter. invoke hands the typed listener to the base class. When
 * a reply arrives, onSuccess casts the listener back, parses the reply into a TimeInfo and passes
 * it to onCompleted. A JSON error while parsing is logged and reported to the listener as failure
 * code 6.
 */
package com.draratro.scalar.webapi.client.api.system.v1_1;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.system.unique.TimeInfo;
import com.draratro.scalar.webapi.client.api.system.unique.TimeInfo.Builder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentTime extends AbstractSystemApi {
	public GetCurrentTime(ScalarCore core) throws NoSuchServiceException {
		super(core);
	}

	protected String apiName() {
		return "getCurrentTime";
	}

	protected boolean useFirstArgAsRequestParam() {
		return false;
	}

	protected AuthLevel authLevel() {
		return AuthLevel.NONE;
	}

	public int invoke(GetCurrentTime$GetCurrentTimeListener listener) {
		return super.invoke(listener);
	}

	protected void onSuccess(JSONObject result, BaseListener listener) {
		// The cast throws ClassCastException if the base class passes a listener of any other
		// type.
		GetCurrentTime$GetCurrentTimeListener timeListener = GetCurrentTime$GetCurrentTimeListener.class.cast(listener);

		try {
			timeListener.onCompleted(this.createTimeInfo(result));
		} catch (JSONException e) {
			ScalarLogger.stackTrace(e);
			timeListener.onFailure(6);
		}

	}

	private TimeInfo createTimeInfo(JSONObject result) throws JSONException {
		// Only entry 0 of the "result" array is read. A missing key, an empty array or a wrong
		// value type throws JSONException, which onSuccess turns into failure 6.
		JSONObject info = result.getJSONArray("result").getJSONObject(0);
		return (new TimeInfo.Builder()).setDateTime(info.getString("dateTime")).setTimeZoneOffsetMinute(info.getInt("timeZoneOffsetMinute")).setDstOffsetMinute(info.getInt("dstOffsetMinute")).build();
	}
}
