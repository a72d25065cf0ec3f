package com.draratro.mexi.orb.client.recording.v1_1;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.OrbSharedInfo;
import com.draratro.mexi.support.JsonArgumentException;
import com.draratro.mexi.support.JsonUtil;
import com.draratro.mexi.webapi.Protocol;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.interfaces.client.tvsideview.recording.v1_1.Recording;
import com.draratro.scalar.webapi.service.recording.v1_1.AddScheduleCallback;
import com.draratro.scalar.webapi.service.recording.v1_1.GetScheduleListCallback;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleRequest;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.AddScheduleResult;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.Schedule;
import com.draratro.scalar.webapi.service.recording.v1_1.common.struct.ScheduleListRange;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * WebAPI TV - Recording v1.1 ORB client.
 */
public class RecordingClient extends OrbClient implements Recording {
    /**
     * The default instance of AddScheduleResult.
     */
    private static final AddScheduleResult DEF_ADDSCHEDULERESULT;
    /**
     * The API client name.
     */
    private static final String CLIENT_NAME = "com.draratro.scalar.webapi.interfaces.client.tvsideview.recording.Recording";
    /**
     * The API client version.
     */
    private static final String CLIENT_VERSION = "1.1";
    /**
     * The default instance of Schedule.
     */
    private static final Schedule DEF_SCHEDULE;

    static {
        // The default Schedule and AddScheduleResult supply the fallback value for each field
        // whose key is absent from a server response.
        DEF_SCHEDULE = new Schedule();
        DEF_ADDSCHEDULERESULT = new AddScheduleResult();
    }

    /**
     * Instantiates a new Recording client.
     *
     * @param baseUri         the base uri for the ORB
     * @param orbSharedInfo   the shared info bound to the ORB
     * @param timeout         the timeout
     * @param requestProtocol the protocol for the web api request
     */
    public RecordingClient(URI baseUri, OrbSharedInfo orbSharedInfo, int timeout, Protocol requestProtocol) {
        super(baseUri, orbSharedInfo, timeout, requestProtocol);
    }

    /**
     * Instantiates a new Recording client.
     *
     * @param baseUri       the base uri for the ORB
     * @param orbSharedInfo the shared info bound to the ORB
     * @param timeout       the timeout
     */
    public RecordingClient(URI baseUri, OrbSharedInfo orbSharedInfo, int timeout) {
        super(baseUri, orbSharedInfo, timeout);
    }

    /**
     * Gets the client name.
     *
     * @return the client name
     */
    @Override
    public final String getClientName() {
        return CLIENT_NAME;
    }

    /**
     * Gets the client version.
     *
     * @return the client version
     */
    @Override
    public final String getClientVersion() {
        return CLIENT_VERSION;
    }

    /**
     * Converts a JSONObject to Schedule.
     *
     * @param jsObject the JSON object to be converted
     * @return the converted Schedule
     */
    private static Schedule toSchedule(JSONObject jsObject) {
        // A null object gives null rather than an empty Schedule. Each key missing from the JSON
        // takes the matching DEF_SCHEDULE field, so callers see the same defaults for every absent
        // field.
        Schedule schedule = null;
        if (jsObject != null) {
            schedule = new Schedule();
            schedule.id = JsonUtil.getString(jsObject, "id", DEF_SCHEDULE.id);
            schedule.type = JsonUtil.getString(jsObject, "type", DEF_SCHEDULE.type);
            schedule.eventId = JsonUtil.getString(jsObject, "eventId",
                    DEF_SCHEDULE.eventId);
            schedule.uri = JsonUtil.getString(jsObject, "uri", DEF_SCHEDULE.uri);
            schedule.title = JsonUtil.getString(jsObject, "title", DEF_SCHEDULE.title);
            schedule.channelName = JsonUtil.getString(jsObject, "channelName",
                    DEF_SCHEDULE.channelName);
            schedule.startDateTime = JsonUtil.getString(jsObject, "startDateTime",
                    DEF_SCHEDULE.startDateTime);
            schedule.durationSec = JsonUtil.getInt(jsObject, "durationSec",
                    DEF_SCHEDULE.durationSec);
            schedule.repeatType = JsonUtil.getString(jsObject, "repeatType",
                    DEF_SCHEDULE.repeatType);
            schedule.overlapStatus = JsonUtil.getString(jsObject, "overlapStatus",
                    DEF_SCHEDULE.overlapStatus);
            schedule.recordingStatus = JsonUtil.getString(jsObject, "recordingStatus",
                    DEF_SCHEDULE.recordingStatus);
            schedule.quality = JsonUtil.getString(jsObject, "quality", DEF_SCHEDULE.quality);
        }
        return schedule;
    }

    /**
     * Converts a JSONArray to an array of Schedule.
     *
     * @param jsArray the JSON array to be converted
     * @return the converted array
     */
    static Schedule[] toScheduleArray(JSONArray jsArray) {
        Schedule[] array = null;
        if (jsArray != null) {
            // The result has exactly one slot per JSON entry, so indexes match the server's order.
            // A slot stays null when toSchedule is given no object for that entry.
            array = new Schedule[jsArray.length()];
            for (int i = 0; i < jsArray.length(); ++i) {
                array[i] = toSchedule(JsonUtil.getObject(jsArray, i));
            }
        }
        return array;
    }

    /**
     * Converts a JSONObject to a AddScheduleResult.
     *
     * @param jsObject the JSON object to be converted
     * @return the converted AddScheduleResult
     */
    static AddScheduleResult toAddScheduleResult(JSONObject jsObject) {
        // A null object gives null. A missing "annotation" key falls back to the default
        // instance's value.
        AddScheduleResult result = null;
        if (jsObject != null) {
            result = new AddScheduleResult();
            result.annotation = JsonUtil.getInt(jsObject, "annotation",
                    DEF_ADDSCHEDULERESULT.annotation);
        }
        return result;
    }

    /**
     * Converts a AddScheduleRequest to a JSONObject.
     *
     * @param addScheduleRequest the AddScheduleRequest to be converted
     * @return the converted JSON object
     */
    private static JSONObject toJsObject(AddScheduleRequest addScheduleRequest) {
        // A null request gives a null object. Only these eight fields are sent, under the key
        // names the server reads.
        JSONObject jsObject = null;
        if (addScheduleRequest != null) {
            jsObject = new JSONObject();
            JsonUtil.put(jsObject, "type", addScheduleRequest.type);
            JsonUtil.put(jsObject, "uri", addScheduleRequest.uri);
            JsonUtil.put(jsObject, "title", addScheduleRequest.title);
            JsonUtil.put(jsObject, "startDateTime",
                    addScheduleRequest.startDateTime);
            JsonUtil.put(jsObject, "durationSec",
                    addScheduleRequest.durationSec);
            JsonUtil.put(jsObject, "repeatType", addScheduleRequest.repeatType);
            JsonUtil.put(jsObject, "quality", addScheduleRequest.quality);
            JsonUtil.put(jsObject, "eventId", addScheduleRequest.eventId);
        }
        return jsObject;
    }

    /**
     * Converts a ScheduleListRange to a JSONObject.
     *
     * @param scheduleListRange the ScheduleListRange to be converted
     * @return the converted JSON object
     */
    private static JSONObject toJsObject(ScheduleListRange scheduleListRange) {
        // A null range gives a null object. Otherwise only "stIdx" and "cnt" are sent.
        JSONObject jsObject = null;
        if (scheduleListRange != null) {
            jsObject = new JSONObject();
            JsonUtil.put(jsObject, "stIdx", scheduleListRange.stIdx);
            JsonUtil.put(jsObject, "cnt", scheduleListRange.cnt);
        }
        return jsObject;
    }

    /**
     * Sends a web api addSchedule request.
     *
     * @param addScheduleRequest the request parameters
     * @param callback           the web api server's response will be handled within the callback
     * @return the {@link Status} code
     */
    @Override
    public int addSchedule(AddScheduleRequest addScheduleRequest, AddScheduleCallback callback) {
        // Without a callback there is nowhere to deliver the response, so nothing is sent and the
        // status is returned at once.
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        JSONArray jsArray = new JSONArray();
        // The request is passed as the single positional parameter, so the params array always has
        // one element.
        JsonUtil.put(jsArray, toJsObject(addScheduleRequest));

        return call("addSchedule", jsArray, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray jsArray) {
                        // A valid reply carries exactly one element, the result object. Any other
                        // shape is reported as ILLEGAL_RESPONSE, and returnCb is then never
                        // called.
                        if (jsArray == null || jsArray.length() != 1) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        // A read failure on the result element goes to the callback as
                        // ILLEGAL_RESPONSE with its message, so it does not escape the response
                        // handler.
                        try {
                            callback
                                    .returnCb(toAddScheduleResult(JsonUtil.getObject(jsArray, 0)));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                }).toInt();
    }

    /**
     * Sends a web api getScheduleList request.
     *
     * @param scheduleListRange the request parameters
     * @param callback          the web api server's response will be handled within the callback
     * @return the {@link Status} code
     */
    @Override
    public int getScheduleList(ScheduleListRange scheduleListRange, GetScheduleListCallback callback) {
        if (callback == null) {
            return Status.ILLEGAL_ARGUMENT.toInt();
        }
        JSONArray jsArray = new JSONArray();
        // The range is the single positional parameter.
        JsonUtil.put(jsArray, toJsObject(scheduleListRange));

        return call("getScheduleList", jsArray, CLIENT_VERSION, callback,
                new CallbackProxy(callback) {
                    @Override
                    public void handleResult(JSONArray jsArray) {
                        // The same one-element rule applies: element 0 must hold the whole
                        // schedule list.
                        if (jsArray == null || jsArray.length() != 1) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                            return;
                        }
                        try {
                            // Element 0 must be an array. Each of its entries becomes one
                            // Schedule, in server order.
                            callback
                                    .returnCb(toScheduleArray(JsonUtil.getArray(jsArray, 0)));
                        } catch (JsonArgumentException e) {
                            callback.handleStatus(Status.ILLEGAL_RESPONSE.toInt(),
                                    e.getMessage());
                        }
                    }
                }).toInt();
    }

}
