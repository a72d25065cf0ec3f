/*
 * Sends the device a new current time. invoke packs a TimeInfo's dateTime, timeZoneOffsetMinute
 * and dstOffsetMinute into a one-element argument array for the inherited invoke. A successful
 * reply calls the SimpleListener's onCompleted, and the response body is never read.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;
import com.draratro.scalar.webapi.client.api.system.unique.TimeInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetCurrentTime
    extends AbstractSystemApi
{

    public SetCurrentTime(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    /**
     * Argument keys, paired by position with the three TimeInfo fields in generateArgument; both
     * offsets are named in minutes.
     */
    private static final String REQ_KEYS[] = {
        "dateTime", "timeZoneOffsetMinute", "dstOffsetMinute"
    };

    protected String apiName(){
        return "setCurrentTime";
    }

    protected boolean useFirstArgAsRequestParam() {
        return true;
    }

    protected AuthLevel authLevel(){
        return AuthLevel.GENERIC;
    }

    /**
     * Builds [{"dateTime":d,"timeZoneOffsetMinute":t,"dstOffsetMinute":s}]; info must be non-null,
     * because its fields are read directly.
     */
    private static JSONArray generateArgument(TimeInfo info){
        JSONArray args = new JSONArray();
        JSONObject timeInfo = JsonUtils.jsonize(
                REQ_KEYS,
                new Object[]{
                    info.dateTime, info.timeZoneOffsetMinute, info.dstOffsetMinute
                });
        args.put(timeInfo);
        return args;
    }

    /**
     * Returns whatever the inherited invoke returns for this request.
     */
    public int invoke(SimpleListener listener, TimeInfo info){
        return super.invoke(listener, generateArgument(info));
    }

    /**
     * The cast holds for listeners passed through invoke above, which only takes a SimpleListener;
     * the reply content is ignored.
     */
    protected void onSuccess(JSONObject rspJson, BaseListener listener) {
        ((SimpleListener)listener).onCompleted();
    }
}
